package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Challenge types to enter and the user's own challenge rooms.
 */
public class ChallengesList extends FActivity {
}
