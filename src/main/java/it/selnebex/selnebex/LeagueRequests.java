package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * League requests and invites of the current user (extra "requestType").
 */
public class LeagueRequests extends FActivity {
}
