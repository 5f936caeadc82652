package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * The current user's own profile (extra "userId").
 */
public class Profile extends FActivity {
}
