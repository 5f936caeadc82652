/*
 * Shows a played fixture's line-ups in pairs, with a home player and an away player side by side
 * in each row. Both players come from a per-row map under the keys "home_player" and
 * "away_player". RecyclerView calls onCreateViewHolder to inflate a row, and its ViewHolder looks
 * up every view once. It then calls onBindViewHolder for each position, which writes each player's
 * upper-cased last name, role icon, evaluation and score. setHomeEvents and setAwayEvents then
 * show, hide or label one badge wrapper per event type from that player's counts. Holders are
 * reused across positions, so every bind sets each name, icon, evaluation, score and event wrapper
 * it manages rather than relying on the layout's starting state.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.helpers.Help;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter where position i is shown from mDataset.get(i). There is a single row type,
 * so onCreateViewHolder ignores viewType.
 */
public class PlayedFixtureDetailsAdapter
        extends RecyclerView.Adapter<PlayedFixtureDetailsAdapter.ViewHolder> {

    /**
     * One map per row. A side whose key is absent or maps to null is shown blank. The constructor
     * keeps the caller's list itself, and getItemCount and onBindViewHolder read it on every call,
     * so changes to that list must be reported to the adapter before RecyclerView relies on them.
     */
    private List<HashMap<String, Player>> mDataset;
    /**
     * Used only to get a LayoutInflater when a new row is created.
     */
    private Context mContext;

    public PlayedFixtureDetailsAdapter(Context context, List<HashMap<String, Player>> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public PlayedFixtureDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; passing
        // parent still lets the row's layout params be resolved against the list.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.row_played_fixture_details, parent, false);
        return new PlayedFixtureDetailsAdapter.ViewHolder(v);
    }

    /**
     * The home and away sides are filled independently, so a row with only one player still shows
     * the other side blanked rather than left over from an earlier row.
     */
    @SuppressWarnings({"ConstantConditions", "PointlessArithmeticExpression"})
    @Override
    public void onBindViewHolder(PlayedFixtureDetailsAdapter.ViewHolder holder, int position) {
        // position is within 0 to size-1 of the current list, which RecyclerView keeps in step
        // with getItemCount.
        HashMap<String, Player> row = mDataset.get(position);
        // HashMap.get returns null both for a missing key and for a key mapped to null; both cases
        // lead to the blanking branch below.
        Player homePlayer = row.get("home_player");
        Player awayPlayer = row.get("away_player");
        
        // A null player leaves that side empty, as a new holder starts: no name, icon, evaluation,
        // score or event is kept from the row the holder showed before.
        if (homePlayer != null) {
            // toUpperCase with no argument uses the default locale, and the "%s" format passes the
            // string through unchanged, so a last name "Rossi" is shown as "ROSSI".
            holder.homePlayerName.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            homePlayer.getLast_name().toUpperCase()
                    )
            );

            // Picks the role icon from the position id: 2 gives role_d, 3 gives role_c, 4 gives
            // role_a, and any other id, including an unexpected one, falls to role_p. Setting a
            // resource on every bind replaces the icon a reused holder showed before.
            switch (homePlayer.getPosition_id()) {
                case 2:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_d);
                    break;
                case 3:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_c);
                    break;
                case 4:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_a);
                    break;
                default:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_p);
            }
            // Evaluation and score both take their text from Help.prettyPrintFloat; the
            // surrounding "%s" format adds nothing to it.
            holder.homeEval.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            Help.prettyPrintFloat(homePlayer.getEvaluation())
                    )
            );
            holder.homeScore.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            Help.prettyPrintFloat(homePlayer.getScore())
                    )
            );
            // Event badges are set last. setHomeEvents touches only views under the home event
            // include, so it cannot disturb the away side filled below.
            setHomeEvents(holder, homePlayer);
        } else {
            // Blanking sets empty text and a null drawable without changing visibility, so the
            // views stay in the layout but show nothing.
            holder.homePlayerName.setText("");
            holder.homePlayerIcon.setImageDrawable(null);
            holder.homeEval.setText("");
            holder.homeScore.setText("");
            // A new Player is passed instead of null, so setHomeEvents runs its usual per-event
            // checks. Which wrappers end up hidden depends on the counts a default Player reports.
            setHomeEvents(holder, new Player());
        }

        // Same steps as the home side, applied to the away views; a null away player likewise
        // leaves that side empty.
        if (awayPlayer != null) {
            holder.awayPlayerName.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            awayPlayer.getLast_name().toUpperCase()
                    )
            );
            // Same position id to icon mapping as the home side. A change to one switch needs the
            // same change in the other, or the two columns would show different icons for the same
            // role.
            switch (awayPlayer.getPosition_id()) {
                case 2:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_d);
                    break;
                case 3:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_c);
                    break;
                case 4:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_a);
                    break;
                default:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_p);
            }
            holder.awayEval.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            Help.prettyPrintFloat(awayPlayer.getEvaluation())
                    )
            );
            holder.awayScore.setText(
                    String.format(
                            Locale.getDefault(), "%s",
                            Help.prettyPrintFloat(awayPlayer.getScore())
                    )
            );
            // Runs after the away name, icon, evaluation and score are set, mirroring the home
            // side's order.
            setAwayEvents(holder, awayPlayer);
        } else {
            // Away blanking mirrors the home branch: empty texts and no icon, with the views still
            // in place.
            holder.awayPlayerName.setText("");
            holder.awayPlayerIcon.setImageDrawable(null);
            holder.awayEval.setText("");
            holder.awayScore.setText("");
            // Same reset approach as the home side: a default Player is run through setAwayEvents
            // so the away event wrappers get an explicit visibility.
            setAwayEvents(holder, new Player());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call; an empty list gives zero rows and no bind calls.
        return mDataset.size();
    }

    /**
     * Drives the nine home event wrappers from the player's counts, with the same three cases for
     * each event. A count of 0 or less hides the wrapper with GONE, so it takes no space and the
     * remaining badges close up. A count of exactly 1 shows the wrapper with its count text
     * emptied. A count of 2 or more shows the count as "Nx". Emptying the text matters because
     * holders are reused: a row that showed "2x" and is rebound with a count of 1 would otherwise
     * keep the old text.
     */
    @SuppressWarnings("ConstantConditions")
    private void setHomeEvents(ViewHolder holder, Player player) {
        // Goal scored
        if (player.getCount_goal_scored() > 0) {
            holder.homeGoalScored.setVisibility(LinearLayout.VISIBLE);
            // Example: 3 goals are formatted as "3x". With 1 goal, the else branch empties the
            // text so the wrapper shows without a number.
            if (player.getCount_goal_scored() > 1) {
                holder.homeGoalScoredCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_goal_scored()
                        )
                );
            }
            else {
                holder.homeGoalScoredCount.setText("");
            }
        }
        else {
            // A hidden wrapper keeps whatever count text it had. That text stays unseen until a
            // later positive count rewrites it (above 1) or empties it (exactly 1).
            holder.homeGoalScored.setVisibility(LinearLayout.GONE);
        }

        // Assist
        if (player.getCount_assist() > 0) {
            // Same three cases as goals: 2 assists show "2x", 1 shows the wrapper with no count,
            // and 0 hides it.
            holder.homeAssist.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_assist() > 1) {
                holder.homeAssistCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_assist()
                        )
                );
            }
            else {
                holder.homeAssistCount.setText("");
            }
        }
        else {
            holder.homeAssist.setVisibility(LinearLayout.GONE);
        }

        // Penalty missed
        if (player.getCount_penalty_missed() > 0) {
            // The order of these checks has no effect on where the badges appear; their on-screen
            // order is fixed by the included layout.
            holder.homePenaltyMissed.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_penalty_missed() > 1) {
                holder.homePenaltyMissedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_penalty_missed()
                        )
                );
            }
            else {
                holder.homePenaltyMissedCount.setText("");
            }
        }
        else {
            holder.homePenaltyMissed.setVisibility(LinearLayout.GONE);
        }

        // Yellow card
        if (player.getCount_yellow_card() > 0) {
            // "%dx" is formatted with the default locale, so the digits follow how that locale
            // writes integers; in an English locale, 2 becomes "2x".
            holder.homeYellow.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_yellow_card() > 1) {
                holder.homeYellowCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_yellow_card()
                        )
                );
            }
            else {
                holder.homeYellowCount.setText("");
            }
        }
        else {
            holder.homeYellow.setVisibility(LinearLayout.GONE);
        }

        // Red card
        if (player.getCount_red_card() > 0) {
            // Each event is checked on its own, so a player with both card counts above zero shows
            // the yellow and red wrappers in the same row.
            holder.homeRed.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_red_card() > 1) {
                holder.homeRedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_red_card()
                        )
                );
            }
            else {
                holder.homeRedCount.setText("");
            }
        }
        else {
            holder.homeRed.setVisibility(LinearLayout.GONE);
        }

        // Autogoal
        if (player.getCount_own_goal() > 0) {
            // Negative counts fall into the hide branch like zero, because a wrapper is shown only
            // for values above 0.
            holder.homeAutogoal.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_own_goal() > 1) {
                holder.homeAutogoalCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_own_goal()
                        )
                );
            }
            else {
                holder.homeAutogoalCount.setText("");
            }
        }
        else {
            holder.homeAutogoal.setVisibility(LinearLayout.GONE);
        }

        // Goal conceded
        if (player.getCount_goal_conceded() > 0) {
            // Goals conceded appear in the score-suffered wrapper; 4 conceded gives "4x", and 1
            // gives the wrapper with empty text.
            holder.homeScoreSuffered.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_goal_conceded() > 1) {
                holder.homeScoreSufferedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_goal_conceded()
                        )
                );
            }
            else {
                holder.homeScoreSufferedCount.setText("");
            }
        }
        else {
            holder.homeScoreSuffered.setVisibility(LinearLayout.GONE);
        }

        // Penalty saved
        if (player.getCount_penalty_saved() > 0) {
            // Penalties saved are shown through the parried wrapper and its count label, using the
            // same thresholds as every other event.
            holder.homePenaltyParried.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_penalty_saved() > 1) {
                holder.homePenaltyParriedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_penalty_saved()
                        )
                );
            }
            else {
                holder.homePenaltyParriedCount.setText("");
            }
        }
        else {
            holder.homePenaltyParried.setVisibility(LinearLayout.GONE);
        }

        // Unbeaten goalkeeper
        if (player.getCount_unbeaten_goalkeeper() > 0) {
            // Last check. After it, each of the nine home wrappers driven here has an explicit
            // visibility for this bind.
            holder.homeUnbeaten.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_unbeaten_goalkeeper() > 1) {
                holder.homeUnbeatenCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_unbeaten_goalkeeper()
                        )
                );
            }
            else {
                holder.homeUnbeatenCount.setText("");
            }
        }
        else {
            holder.homeUnbeaten.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Mirror of setHomeEvents that writes the away include's views with the same thresholds and
     * formats. A change to one method needs the same change in the other to keep both columns
     * consistent.
     */
    @SuppressWarnings("ConstantConditions")
    private void setAwayEvents(ViewHolder holder, Player player) {
        // Goal scored
        if (player.getCount_goal_scored() > 0) {
            // Same case split as the home side: above 1 gives "Nx", exactly 1 gives the visible
            // wrapper with empty text, and 0 or less gives GONE.
            holder.awayGoalScored.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_goal_scored() > 1) {
                holder.awayGoalScoredCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_goal_scored()
                        )
                );
            }
            else {
                holder.awayGoalScoredCount.setText("");
            }
        }
        else {
            // As on the home side, hiding leaves the old count text in place but unseen.
            holder.awayGoalScored.setVisibility(LinearLayout.GONE);
        }

        // Assist
        if (player.getCount_assist() > 0) {
            holder.awayAssist.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_assist() > 1) {
                holder.awayAssistCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_assist()
                        )
                );
            }
            else {
                holder.awayAssistCount.setText("");
            }
        }
        else {
            holder.awayAssist.setVisibility(LinearLayout.GONE);
        }

        // Penalty missed
        if (player.getCount_penalty_missed() > 0) {
            holder.awayPenaltyMissed.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_penalty_missed() > 1) {
                holder.awayPenaltyMissedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_penalty_missed()
                        )
                );
            }
            else {
                holder.awayPenaltyMissedCount.setText("");
            }
        }
        else {
            holder.awayPenaltyMissed.setVisibility(LinearLayout.GONE);
        }

        // Yellow card
        if (player.getCount_yellow_card() > 0) {
            // Example: 2 yellow cards give "2x" in an English locale; 1 shows the wrapper alone.
            holder.awayYellow.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_yellow_card() > 1) {
                holder.awayYellowCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_yellow_card()
                        )
                );
            }
            else {
                holder.awayYellowCount.setText("");
            }
        }
        else {
            holder.awayYellow.setVisibility(LinearLayout.GONE);
        }

        // Red card
        if (player.getCount_red_card() > 0) {
            holder.awayRed.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_red_card() > 1) {
                holder.awayRedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_red_card()
                        )
                );
            }
            else {
                holder.awayRedCount.setText("");
            }
        }
        else {
            holder.awayRed.setVisibility(LinearLayout.GONE);
        }

        // Autogoal
        if (player.getCount_own_goal() > 0) {
            holder.awayAutogoal.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_own_goal() > 1) {
                holder.awayAutogoalCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_own_goal()
                        )
                );
            }
            else {
                holder.awayAutogoalCount.setText("");
            }
        }
        else {
            // A negative own-goal count is treated like zero and hides the wrapper.
            holder.awayAutogoal.setVisibility(LinearLayout.GONE);
        }

        // Goal conceded
        if (player.getCount_goal_conceded() > 0) {
            holder.awayScoreSuffered.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_goal_conceded() > 1) {
                holder.awayScoreSufferedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_goal_conceded()
                        )
                );
            }
            else {
                holder.awayScoreSufferedCount.setText("");
            }
        }
        else {
            holder.awayScoreSuffered.setVisibility(LinearLayout.GONE);
        }

        // Penalty saved
        if (player.getCount_penalty_saved() > 0) {
            holder.awayPenaltyParried.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_penalty_saved() > 1) {
                holder.awayPenaltyParriedCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_penalty_saved()
                        )
                );
            }
            else {
                holder.awayPenaltyParriedCount.setText("");
            }
        }
        else {
            holder.awayPenaltyParried.setVisibility(LinearLayout.GONE);
        }

        // Unbeaten goalkeeper
        if (player.getCount_unbeaten_goalkeeper() > 0) {
            // Last away check. After it, each of the nine away wrappers driven here has been shown
            // or hidden for this bind.
            holder.awayUnbeaten.setVisibility(LinearLayout.VISIBLE);
            if (player.getCount_unbeaten_goalkeeper() > 1) {
                holder.awayUnbeatenCount.setText(
                        String.format(
                                Locale.getDefault(), "%dx",
                                player.getCount_unbeaten_goalkeeper()
                        )
                );
            }
            else {
                holder.awayUnbeatenCount.setText("");
            }
        }
        else {
            holder.awayUnbeaten.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Looks up every row view once, when the row is inflated, so binds read fields instead of
     * searching the view tree. RecyclerView reuses the holder for whichever position it binds
     * next.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Player name labels, filled with the upper-cased last name or emptied.
         */
        private TextView homePlayerName;
        private TextView awayPlayerName;

        /**
         * Role icons, set from the position id or cleared to no drawable.
         */
        private ImageView homePlayerIcon;
        private ImageView awayPlayerIcon;

        /**
         * Roots of the two copies of the shared event layout. Every event view is looked up
         * beneath one of these, so home and away each get their own instances.
         */
        private View homeEventsInclude;
        private View awayEventsInclude;

        /**
         * Home event wrappers, one per wrapper id in the included event layout.
         */
        private LinearLayout homeGoalScored;
        private LinearLayout homeAssist;
        private LinearLayout homePenaltyScored;
        private LinearLayout homePenaltyMissed;
        private LinearLayout homeYellow;
        private LinearLayout homeRed;
        private LinearLayout homeAutogoal;
        private LinearLayout homeScoreSuffered;
        private LinearLayout homePenaltyParried;
        private LinearLayout homeUnbeaten;

        /**
         * Home count labels inside those wrappers, written as "Nx" or emptied.
         */
        private TextView homeGoalScoredCount;
        private TextView homeAssistCount;
        private TextView homePenaltyScoredCount;
        private TextView homePenaltyMissedCount;
        private TextView homeYellowCount;
        private TextView homeRedCount;
        private TextView homeAutogoalCount;
        private TextView homeScoreSufferedCount;
        private TextView homePenaltyParriedCount;
        private TextView homeUnbeatenCount;

        /**
         * Away event wrappers, found by the same ids as the home ones but under the away include.
         */
        private LinearLayout awayGoalScored;
        private LinearLayout awayAssist;
        private LinearLayout awayPenaltyScored;
        private LinearLayout awayPenaltyMissed;
        private LinearLayout awayYellow;
        private LinearLayout awayRed;
        private LinearLayout awayAutogoal;
        private LinearLayout awayScoreSuffered;
        private LinearLayout awayPenaltyParried;
        private LinearLayout awayUnbeaten;

        /**
         * Away count labels, paired with the wrappers above.
         */
        private TextView awayGoalScoredCount;
        private TextView awayAssistCount;
        private TextView awayPenaltyScoredCount;
        private TextView awayPenaltyMissedCount;
        private TextView awayYellowCount;
        private TextView awayRedCount;
        private TextView awayAutogoalCount;
        private TextView awayScoreSufferedCount;
        private TextView awayPenaltyParriedCount;
        private TextView awayUnbeatenCount;

        /**
         * Evaluation and score labels sit in the row itself, outside the event includes, so they
         * are found from the row view.
         */
        private TextView homeEval;
        private TextView homeScore;
        private TextView awayEval;
        private TextView awayScore;

        /**
         * Private, yet the enclosing adapter can still call it, because Java allows access between
         * a class and its nested classes.
         */
        private ViewHolder(View v) {
            super(v);
            homePlayerName = v.findViewById(R.id.row_fixture_details_home);
            awayPlayerName = v.findViewById(R.id.row_fixture_details_away);
            homePlayerIcon = v.findViewById(R.id.row_fixture_details_home_icon);
            awayPlayerIcon = v.findViewById(R.id.row_fixture_details_away_icon);
            homeEventsInclude = v.findViewById(R.id.home_events_include);
            awayEventsInclude = v.findViewById(R.id.away_events_include);

            // Both includes use the same child ids, and a lookup from the row view would return
            // only the first match. Scoping each lookup to its include gives separate home and
            // away views.
            homeGoalScored = homeEventsInclude.findViewById(R.id.players_event_wrapper_score);
            homeAssist = homeEventsInclude.findViewById(R.id.players_event_wrapper_assist);
            homePenaltyScored = homeEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_scored);
            homePenaltyMissed = homeEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_missed);
            homeYellow = homeEventsInclude.findViewById(R.id.players_event_wrapper_yellow);
            homeRed = homeEventsInclude.findViewById(R.id.players_event_wrapper_red);
            homeAutogoal = homeEventsInclude.findViewById(R.id.players_event_wrapper_autogoal);
            homeScoreSuffered = homeEventsInclude.findViewById(R.id.players_event_wrapper_score_suffered);
            homePenaltyParried = homeEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_parried);
            homeUnbeaten = homeEventsInclude.findViewById(R.id.players_event_wrapper_unbeaten);

            homeGoalScoredCount = homeEventsInclude.findViewById(R.id.players_event_count_score);
            homeAssistCount = homeEventsInclude.findViewById(R.id.players_event_count_assist);
            homePenaltyScoredCount = homeEventsInclude
                    .findViewById(R.id.players_event_count_penalty_scored);
            homePenaltyMissedCount = homeEventsInclude
                    .findViewById(R.id.players_event_count_penalty_missed);
            homeYellowCount = homeEventsInclude.findViewById(R.id.players_event_count_yellow);
            homeRedCount = homeEventsInclude.findViewById(R.id.players_event_count_red);
            homeAutogoalCount = homeEventsInclude.findViewById(R.id.players_event_count_autogoal);
            homeScoreSufferedCount = homeEventsInclude.findViewById(R.id.players_event_count_score_suffered);
            homePenaltyParriedCount = homeEventsInclude
                    .findViewById(R.id.players_event_count_penalty_parried);
            homeUnbeatenCount = homeEventsInclude.findViewById(R.id.players_event_count_unbeaten);

            // Same ids again, resolved under the away include so these fields point at the second
            // copy.
            awayGoalScored = awayEventsInclude.findViewById(R.id.players_event_wrapper_score);
            awayAssist = awayEventsInclude.findViewById(R.id.players_event_wrapper_assist);
            awayPenaltyScored = awayEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_scored);
            awayPenaltyMissed = awayEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_missed);
            awayYellow = awayEventsInclude.findViewById(R.id.players_event_wrapper_yellow);
            awayRed = awayEventsInclude.findViewById(R.id.players_event_wrapper_red);
            awayAutogoal = awayEventsInclude.findViewById(R.id.players_event_wrapper_autogoal);
            awayScoreSuffered = awayEventsInclude.findViewById(R.id.players_event_wrapper_score_suffered);
            awayPenaltyParried = awayEventsInclude
                    .findViewById(R.id.players_event_wrapper_penalty_parried);
            awayUnbeaten = awayEventsInclude.findViewById(R.id.players_event_wrapper_unbeaten);

            awayGoalScoredCount = awayEventsInclude.findViewById(R.id.players_event_count_score);
            awayAssistCount = awayEventsInclude.findViewById(R.id.players_event_count_assist);
            awayPenaltyScoredCount = awayEventsInclude
                    .findViewById(R.id.players_event_count_penalty_scored);
            awayPenaltyMissedCount = awayEventsInclude
                    .findViewById(R.id.players_event_count_penalty_missed);
            awayYellowCount = awayEventsInclude.findViewById(R.id.players_event_count_yellow);
            awayRedCount = awayEventsInclude.findViewById(R.id.players_event_count_red);
            awayAutogoalCount = awayEventsInclude.findViewById(R.id.players_event_count_autogoal);
            awayScoreSufferedCount = awayEventsInclude.findViewById(R.id.players_event_count_score_suffered);
            awayPenaltyParriedCount = awayEventsInclude
                    .findViewById(R.id.players_event_count_penalty_parried);
            awayUnbeatenCount = awayEventsInclude.findViewById(R.id.players_event_count_unbeaten);

            // Looked up from the row view directly, as these ids are unique in the row.
            homeEval = v.findViewById(R.id.row_fixture_details_home_eval);
            homeScore = v.findViewById(R.id.row_fixture_details_home_score);
            awayEval = v.findViewById(R.id.row_fixture_details_away_eval);
            awayScore = v.findViewById(R.id.row_fixture_details_away_score);
        }
    }
}
