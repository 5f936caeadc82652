package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Search for users and list the users the current user follows.
 */
public class Follow extends FActivity {
}
