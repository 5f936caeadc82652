package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Entry fees of a challenge size (request 607, extras "is_private" and "selected_configs").
 */
public class ChallengeAmounts extends FActivity {
}
