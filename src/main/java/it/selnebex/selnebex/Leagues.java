package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * The user's leagues and the league search.
 */
public class Leagues extends FActivity {
}
