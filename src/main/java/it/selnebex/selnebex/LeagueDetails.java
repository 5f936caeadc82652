package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * Details of one league (extra "league"), hosting its users and rankings.
 */
public class LeagueDetails extends FActivity {
}
