package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Details and members of one challenge room (extra "selected_room").
 */
public class ChallengeRoomDetails extends FActivity {
}
