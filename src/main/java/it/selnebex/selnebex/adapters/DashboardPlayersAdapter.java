/*
 * Binds each DashboardPlayer's last-game result to one row of a RecyclerView list.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its views once. onBindViewHolder
 * then reads the player at the row's position and fills in the row: role icon, team logo loaded by
 * Picasso from Const.SELECTED_BASE_URL, uppercased last name, event badges through setEvents, and
 * finally evaluation, score and background. The player's display_full_role_icon flag drives both
 * the role icon variant and the row styling. The list and Context given to the constructor are the
 * only state shared across calls.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.DashboardPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Adapter used in Home Dashboard
 */
public class DashboardPlayersAdapter extends RecyclerView.Adapter<DashboardPlayersAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied. getItemCount and onBindViewHolder read it
     * on every call, so changes the caller makes reach the screen only after the adapter is
     * notified.
     */
    private List<DashboardPlayer> mDataset;
    /**
     * Used to inflate rows and resolve colors for as long as the adapter lives.
     */
    private Context mContext;

    /**
     * DashboardPlayersAdapter constructor
     *
     * @param context Context
     * @param dataset List<DashboardPlayer>
     */
    public DashboardPlayersAdapter(Context context, List<DashboardPlayer> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    /**
     * Creates new views (invoked by the layout manager)
     */
    @Override
    public DashboardPlayersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves attaching it to RecyclerView, which adds the view itself.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.row_home_dashboard_lastgame_scores, parent, false);
        return new DashboardPlayersAdapter.ViewHolder(v);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(DashboardPlayersAdapter.ViewHolder holder, int position) {

        // RecyclerView passes positions from 0 to getItemCount() - 1, so the position indexes
        // mDataset directly.
        DashboardPlayer player = mDataset.get(position);

        // Role
        switch (player.getPosition_id()) {
            // Position ids 1 to 4 each pick one of four role drawables, and the display flag
            // chooses the full icon or its substitute variant. For example, id 2 with the flag
            // false shows role_d_substitute.
            case 1:
                if (player.isDisplay_full_role_icon()) {
                    holder.role.setImageResource(R.drawable.role_p);
                } else {
                    holder.role.setImageResource(R.drawable.role_p_substitute);
                }
                break;
            case 2:
                if (player.isDisplay_full_role_icon()) {
                    holder.role.setImageResource(R.drawable.role_d);
                } else {
                    holder.role.setImageResource(R.drawable.role_d_substitute);
                }
                break;
            case 3:
                if (player.isDisplay_full_role_icon()) {
                    holder.role.setImageResource(R.drawable.role_c);
                } else {
                    holder.role.setImageResource(R.drawable.role_c_substitute);
                }
                break;
            case 4:
                if (player.isDisplay_full_role_icon()) {
                    holder.role.setImageResource(R.drawable.role_a);
                } else {
                    holder.role.setImageResource(R.drawable.role_a_substitute);
                }
                break;
        }

        // Team
        String imageUrl = Const.SELECTED_BASE_URL + "/api/teams/" + player.getTeam_id() + "/logo";
        // The logo URL is the selected base URL plus /api/teams/<team_id>/logo, so team 7 gives
        // <base>/api/teams/7/logo. The image is cleared first so that a recycled row does not keep
        // showing the previous player's logo while Picasso loads the new one in the background.
        holder.teamIcon.setImageDrawable(null);
        Picasso.get().load(imageUrl).into(holder.teamIcon);

        // Player name
        String shortName = String.format(Locale.getDefault(), "%s", player.getLast_name().toUpperCase());
        // The displayed name is only the last name, uppercased; the "%s" format adds nothing to
        // it.
        holder.name.setText(shortName);

        // Events
        this.setEvents(holder, player);

        // Formatting, evaluation and score
        if (player.isDisplay_full_role_icon()) {
            // Both branches set background, evaluation and score, because a recycled holder would
            // otherwise keep the other branch's look. Numbers get one decimal and use the device
            // locale's separator, so 6.5 shows as "6.5" or "6,5" depending on the locale.
            holder.row.setBackgroundColor(ContextCompat.getColor(this.mContext, android.R.color.white));
            holder.evaluation.setText(String.format(Locale.getDefault(), "%.1f", player.getEvaluation()));
            holder.score.setText(String.format(Locale.getDefault(), "%.1f", player.getScore()));
        } else {
            holder.row.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.text_even_lighter_gray_blue));
            // Without the full role icon, the row shows "/" in place of both numbers on a lighter
            // gray-blue background.
            holder.evaluation.setText("/");
            holder.score.setText("/");
        }
    }

    /**
     * Get size
     */
    @Override
    public int getItemCount() {
        // Row count equals the list size, so an empty list shows no rows.
        return mDataset.size();
    }


    /**
     * ViewHolder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // General
        private LinearLayout row;
        /**
         * Views are cached here so binding only sets values and never searches the view tree.
         */
        private ImageView role;
        private ImageView teamIcon;
        private TextView name;

        // Event Wrappers
        private LinearLayout goalScored;
        private LinearLayout assist;
        private LinearLayout penaltyScored;
        private LinearLayout penaltyMissed;
        private LinearLayout yellow;
        private LinearLayout red;
        private LinearLayout autogoal;
        private LinearLayout scoreSuffered;
        private LinearLayout penaltyParried;
        private LinearLayout unbeaten;
        private LinearLayout outOfPosition;
        private LinearLayout substituted;
        private LinearLayout substitute;

        // Event Values
        private TextView goalScoredCount;
        private TextView assistCount;
        private TextView penaltyScoredCount;
        private TextView penaltyMissedCount;
        private TextView yellowCount;
        private TextView redCount;
        private TextView autogoalCount;
        private TextView scoreSufferedCount;
        private TextView penaltyParriedCount;
        private TextView unbeatenCount;
        private TextView outOfPositionCount;
        private TextView substitutedCount;
        private TextView substituteCount;

        private TextView evaluation;
        private TextView score;

        /**
         * Every id below is looked up in the layout inflated by onCreateViewHolder. findViewById
         * returns null for an id that layout lacks, and onBindViewHolder would then fail on that
         * field.
         */
        ViewHolder(View v) {
            super(v);

            // General
            this.row = v.findViewById(R.id.home_dashboard_player_row);
            this.role = v.findViewById(R.id.home_dashboard_player_role_icon);
            this.teamIcon = v.findViewById(R.id.home_dashboard_player_team_icon);
            this.name = v.findViewById(R.id.home_dashboard_player_name);

            // Event Wrappers
            this.goalScored = v.findViewById(R.id.players_event_wrapper_score);
            this.assist = v.findViewById(R.id.players_event_wrapper_assist);
            this.penaltyScored = v.findViewById(R.id.players_event_wrapper_penalty_scored);
            this.penaltyMissed = v.findViewById(R.id.players_event_wrapper_penalty_missed);
            this.yellow = v.findViewById(R.id.players_event_wrapper_yellow);
            this.red = v.findViewById(R.id.players_event_wrapper_red);
            this.autogoal = v.findViewById(R.id.players_event_wrapper_autogoal);
            this.scoreSuffered = v.findViewById(R.id.players_event_wrapper_score_suffered);
            this.penaltyParried = v.findViewById(R.id.players_event_wrapper_penalty_parried);
            this.unbeaten = v.findViewById(R.id.players_event_wrapper_unbeaten);
            this.outOfPosition = v.findViewById(R.id.players_event_wrapper_outofposition);
            this.substituted = v.findViewById(R.id.players_event_wrapper_substituted);
            this.substitute = v.findViewById(R.id.players_event_wrapper_substitute);

            // Event Values
            this.goalScoredCount = v.findViewById(R.id.players_event_count_score);
            this.assistCount = v.findViewById(R.id.players_event_count_assist);
            this.penaltyScoredCount = v.findViewById(R.id.players_event_count_penalty_scored);
            this.penaltyMissedCount = v.findViewById(R.id.players_event_count_penalty_missed);
            this.yellowCount = v.findViewById(R.id.players_event_count_yellow);
            this.redCount = v.findViewById(R.id.players_event_count_red);
            this.autogoalCount = v.findViewById(R.id.players_event_count_autogoal);
            this.scoreSufferedCount = v.findViewById(R.id.players_event_count_score_suffered);
            this.penaltyParriedCount = v.findViewById(R.id.players_event_count_penalty_parried);
            this.unbeatenCount = v.findViewById(R.id.players_event_count_unbeaten);
            this.outOfPositionCount = v.findViewById(R.id.players_event_count_outofposition);
            this.substitutedCount = v.findViewById(R.id.players_event_count_substituted);
            this.substituteCount = v.findViewById(R.id.players_event_count_substitute);

            this.evaluation = v.findViewById(R.id.home_dashboard_player_evaluation);
            this.score = v.findViewById(R.id.home_dashboard_player_score);
        }
    }

    /////////////
    // Helpers //
    /////////////


    /**
     * Set events
     *
     * @param holder ViewHolder
     * @param player DashboardPlayer
     */
    private void setEvents(ViewHolder holder, DashboardPlayer player) {

        // Scores
        if (player.getCount_goal_scored() > 0) {
            // Each event below follows the same three cases. A count of 0 hides the wrapper, a
            // count of 1 shows the icon with no text, and a larger count shows the icon with "Nx".
            // For example, 2 goals display "2x".
            holder.goalScored.setVisibility(View.VISIBLE);
            if (player.getCount_goal_scored() > 1) {
                holder.goalScoredCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_goal_scored()));
            } else {
                // The text must be cleared because a recycled holder may still hold an earlier
                // player's "3x".
                holder.goalScoredCount.setText("");
            }
        } else {
            // GONE rather than INVISIBLE, so absent events take no space and the visible badges
            // close up.
            holder.goalScored.setVisibility(View.GONE);
        }

        // Assists
        if (player.getCount_assist() > 0) {
            holder.assist.setVisibility(View.VISIBLE);
            if (player.getCount_assist() > 1) {
                holder.assistCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_assist()));
            } else {
                holder.assistCount.setText("");
            }
        } else {
            holder.assist.setVisibility(View.GONE);
        }

        // Penalty missed
        if (player.getCount_penalty_missed() > 0) {
            // The same visibility and count rules as goals apply, driven by the penalty-missed
            // count.
            holder.penaltyMissed.setVisibility(View.VISIBLE);
            if (player.getCount_penalty_missed() > 1) {
                holder.penaltyMissedCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_penalty_missed()));
            } else {
                holder.penaltyMissedCount.setText("");
            }
        } else {
            holder.penaltyMissed.setVisibility(View.GONE);
        }

        // Yellow
        if (player.getCount_yellow_card() > 0) {
            holder.yellow.setVisibility(View.VISIBLE);
            if (player.getCount_yellow_card() > 1) {
                holder.yellowCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_yellow_card()));
            } else {
                holder.yellowCount.setText("");
            }
        } else {
            holder.yellow.setVisibility(View.GONE);
        }

        // Red
        if (player.getCount_red_card() > 0) {
            // Red cards use their own counter, separate from yellow cards, so both badges can show
            // at once.
            holder.red.setVisibility(View.VISIBLE);
            if (player.getCount_red_card() > 1) {
                holder.redCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_red_card()));
            } else {
                holder.redCount.setText("");
            }
        } else {
            holder.red.setVisibility(View.GONE);
        }

        // Autogoal
        if (player.getCount_own_goal() > 0) {
            // The autogoal badge is driven by the own-goal count.
            holder.autogoal.setVisibility(View.VISIBLE);
            if (player.getCount_own_goal() > 1) {
                holder.autogoalCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_own_goal()));
            } else {
                holder.autogoalCount.setText("");
            }
        } else {
            holder.autogoal.setVisibility(View.GONE);
        }

        // Score suffered
        if (player.getCount_goal_conceded() > 0) {
            // The scoreSuffered badge is driven by the goals-conceded count.
            holder.scoreSuffered.setVisibility(View.VISIBLE);
            if (player.getCount_goal_conceded() > 1) {
                holder.scoreSufferedCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_goal_conceded()));
            } else {
                holder.scoreSufferedCount.setText("");
            }
        } else {
            holder.scoreSuffered.setVisibility(View.GONE);
        }

        // Penalty saved
        if (player.getCount_penalty_saved() > 0) {
            // The penaltyParried badge is driven by the penalty-saved count.
            holder.penaltyParried.setVisibility(View.VISIBLE);
            if (player.getCount_penalty_saved() > 1) {
                holder.penaltyParriedCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_penalty_saved()));
            } else {
                holder.penaltyParriedCount.setText("");
            }
        } else {
            holder.penaltyParried.setVisibility(View.GONE);
        }

        // Unbeaten
        if (player.getCount_unbeaten_goalkeeper() > 0) {
            // The unbeaten badge is driven by the unbeaten-goalkeeper count, with the same "Nx"
            // rule.
            holder.unbeaten.setVisibility(View.VISIBLE);
            if (player.getCount_unbeaten_goalkeeper() > 1) {
                holder.unbeatenCount.setText(String.format(Locale.getDefault(), "%dx", player.getCount_unbeaten_goalkeeper()));
            } else {
                holder.unbeatenCount.setText("");
            }
        } else {
            holder.unbeaten.setVisibility(View.GONE);
        }

        // Out Of position
        if (player.getPlayer_out_of_position() > 0) {
            // The out-of-position value is an int count too, so values above 1 show as "Nx" like
            // the others.
            holder.outOfPosition.setVisibility(View.VISIBLE);
            if (player.getPlayer_out_of_position() > 1) {
                holder.outOfPositionCount.setText(String.format(Locale.getDefault(), "%dx", player.getPlayer_out_of_position()));
            } else {
                holder.outOfPositionCount.setText("");
            }
        } else {
            holder.outOfPosition.setVisibility(View.GONE);
        }

        // Substituted (Out)
        if (player.getPlayer_substituted() > 0) {
            // This block handles a player substituted out; the next block handles one who came on
            // as a substitute.
            holder.substituted.setVisibility(View.VISIBLE);
            if (player.getPlayer_substituted() > 1) {
                holder.substitutedCount.setText(String.format(Locale.getDefault(), "%dx", player.getPlayer_substituted()));
            } else {
                holder.substitutedCount.setText("");
            }
        } else {
            holder.substituted.setVisibility(View.GONE);
        }

        // Substitute (In)
        if (player.getPlayer_substitute() > 0) {
            // Because the substitute-in count is separate from the substituted-out count, one row
            // can show both badges.
            holder.substitute.setVisibility(View.VISIBLE);
            if (player.getPlayer_substitute() > 1) {
                holder.substituteCount.setText(String.format(Locale.getDefault(), "%dx", player.getPlayer_substitute()));
            } else {
                holder.substituteCount.setText("");
            }
        } else {
            holder.substitute.setVisibility(View.GONE);
        }
    }
}
