package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Creation of a private challenge room (request 609, extra "selected_config").
 */
public class ChallengeCreatePrivate extends FActivity {
}
