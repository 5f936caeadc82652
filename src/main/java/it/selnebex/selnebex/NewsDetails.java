package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * One news post (extra "selectedPost").
 */
public class NewsDetails extends FActivity {
}
