package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Room size choice for a private challenge (request 608).
 */
public class ChallengePickSize extends FActivity {
}
