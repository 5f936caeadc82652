/*
 * Shows the players of one role as rows with two toggles, one for the starting side and one for
 * the bench, so the user can build a formation. Each Player's status field holds its state: 0
 * means out, 1 means main and 2 means bench. A tap on a toggle changes that status in place. It
 * then updates the caller's main and bench lists, their id lists, the per-role counters and the
 * host EditFormationPlayers activity's budget and team size. After that it refreshes the header
 * and rebinds the row. The context must be that activity, because every click casts it. The limits
 * must be set with the setters before the user taps anything.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.EditFormationPlayers;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditPlayFormationPlayersAdapter extends RecyclerView.Adapter<EditPlayFormationPlayersAdapter.ViewHolder> {
    /**
     * Starts at 0 until setMAX_PER_ROLE is called. At 0 an empty formation already matches the
     * limit, so every add is refused.
     */
    private int MAX_PER_ROLE;
    /**
     * Same rule as MAX_PER_ROLE: while it is 0, the bench counts as full.
     */
    private int MAX_BENCH;
    /**
     * Counters that the limit checks compare against MAX_PER_ROLE and MAX_BENCH. The constructor
     * seeds them from the list sizes and each click handler moves them in step with the lists.
     */
    private int currentPerRole;
    private int currentBench;
    /**
     * Role code: 1 goalkeeper, 2 defender, 3 midfielder, 4 attacker, as used by
     * showMaxPlayesToast. findDrawable treats any value other than 2 to 4 like 1.
     */
    private int currentRole;
    /**
     * The click lambdas reach notifyItemChanged through this reference.
     */
    private EditPlayFormationPlayersAdapter adapter = this;

    /**
     * The rows' Player objects are the ones whose status the clicks change, so a rebind reads the
     * new state from them.
     */
    private List<Player> mDataset;
    private Context mContext;

    /**
     * Kept parallel to mMainTeam and mBench: every add or remove on a player list is paired with
     * the same change to its id list.
     */
    private ArrayList<Integer> mMainTeamIds;
    private ArrayList<Integer> mBenchIds;

    // Formation players
    private ArrayList<Player> mMainTeam;
    /**
     * The constructor stores the lists it is given, not copies, so whoever passed them sees each
     * change.
     */
    private ArrayList<Player> mBench;

    /**
     * Counts taps on the body of any row, not on the toggles, across the whole list.
     */
    private int misclickCounter = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView teamIcon;
        private TextView name;
        private TextView info;
        private TextView price;
        private ImageView check;
        private ImageView checkBench;

        ViewHolder(View v) {
            super(v);

            root = v;
            teamIcon = v.findViewById(R.id.edit_play_formation_player_team_icon);
            name = v.findViewById(R.id.edit_play_formation_player_name);
            info = v.findViewById(R.id.edit_play_formation_player_stuff);
            price = v.findViewById(R.id.edit_play_formation_player_price);

            check = v.findViewById(R.id.edit_play_formation_player_check);
            checkBench = v.findViewById(R.id.edit_play_formation_player_check_bench);
        }
    }

    /**
     * The counters start from the sizes of the lists passed in. A formation that already holds 3
     * main players starts with currentPerRole 3.
     */
    public EditPlayFormationPlayersAdapter(Context context, List<Player> dataset, ArrayList<Player> formationMainTeam, ArrayList<Player> formationBench, ArrayList<Integer> mainTeamIds, ArrayList<Integer> benchIds, int role) {
        this.mContext = context;
        this.mDataset = dataset;
        this.mMainTeam = formationMainTeam;
        this.mBench = formationBench;
        this.mMainTeamIds = mainTeamIds;
        this.mBenchIds = benchIds;

        currentPerRole = mMainTeam.size();
        currentBench = mBench.size();

        currentRole = role;
    }

    @Override
    public EditPlayFormationPlayersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_edit_play_formation_player, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EditPlayFormationPlayersAdapter.ViewHolder holder, final int position) {
        final Player player = mDataset.get(position);

        // image
        holder.teamIcon.setImageDrawable(null);
        // The icon is cleared first so that a recycled row does not show the previous player's
        // logo while this one loads. The URL is built as base + "/api/teams/" + team id + "/logo".
        String imageUrl = Const.SELECTED_BASE_URL + "/api/teams/" + player.getTeam_id() + "/logo";
        Picasso.get().load(imageUrl).into(holder.teamIcon);

        // name
        holder.name.setText(player.getPlayer_name());

        // value
        holder.price.setText(String.format(Locale.getDefault(), "%d M", player.getValue()));

        // if he's playing...
        if (player.getStatus() != 0) {
            // Any status other than 0 (main or bench) makes the name bold. Both branches set the
            // style because the row may be recycled from a player with a different status.
            holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
        } else {
            holder.name.setTypeface(holder.name.getTypeface(), Typeface.NORMAL);
        }

        // stuff
        String playerInfoFlat;
        // The text reads "Home - Away", with " (participation)" added only when a participation
        // name is present.
        if (player.getParticipation_name() != null) {
            playerInfoFlat = String.format(Locale.getDefault(), "%s - %s (%s)", player.getTeam_h_name(), player.getTeam_a_name(), player.getParticipation_name());
        } else {
            playerInfoFlat = String.format(Locale.getDefault(), "%s - %s", player.getTeam_h_name(), player.getTeam_a_name());
        }
        // bold playing team
        SpannableString playerInfo = new SpannableString(playerInfoFlat);
        // The player's own team is bolded. For home "Roma" and away "Lazio" the text is "Roma -
        // Lazio": a home match bolds 0 to 4, and an away match starts at 4 + 3 (the length of " -
        // ") and ends at 7 + 5 = 12. If the team name matches neither side, nothing is bolded.
        if (player.getTeam_name().equals(player.getTeam_h_name()))
            playerInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, player.getTeam_h_name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else if (player.getTeam_name().equals(player.getTeam_a_name()))
            playerInfo.setSpan(new StyleSpan(Typeface.BOLD), player.getTeam_h_name().length() + 3, player.getTeam_h_name().length() + 3 + player.getTeam_a_name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.info.setText(playerInfo);

        // player status
        holder.check.setImageDrawable(findDrawable(currentRole, player.getStatus(), false));
        // Both icons come from the same status: the main icon lights only for status 1 and the
        // bench icon only for status 2.
        holder.checkBench.setImageDrawable(findDrawable(currentRole, player.getStatus(), true));

        // click functions
        holder.check.setOnClickListener(v -> {
            // Main toggle. Any status other than 1 or 2 tries to enter the main side, 1 goes back
            // out and 2 moves from bench to main. The player and position are the ones captured at
            // bind time.
            switch (player.getStatus()) {
                default:
                    // enabling main
                    if (currentPerRole == MAX_PER_ROLE && currentBench == MAX_BENCH) {
                        // When both main and bench are full, the combined message (type 0) is
                        // shown and nothing changes, even though the tap was on the main toggle.
                        showMaxPlayesToast(0);
                        return;
                    }
                    // The main side alone being full gives the main-specific message (type 1),
                    // even if the bench still has room.
                    if (currentPerRole != MAX_PER_ROLE) {

                        // Joining the formation adds the player's value to the activity's budget
                        // and adds one to its team size. Moving between main and bench leaves both
                        // unchanged.
                        player.setStatus(1);
                        currentPerRole++;
                        ((EditFormationPlayers) mContext).currentBudget += player.getValue();
                        ((EditFormationPlayers) mContext).currentTeamSize++;

                        mMainTeam.add(player);
                        mMainTeamIds.add(player.getPlayer_id());

                    } else {
                        showMaxPlayesToast(1);
                        return;
                    }
                    break;

                case 1:
                    // main to disabled
                    mMainTeam.remove(findPlayer(player, true));
                    // The cast to Integer makes List.remove(Object) remove the id by value instead
                    // of treating it as an index.
                    mMainTeamIds.remove((Integer) player.getPlayer_id());

                    player.setStatus(0);
                    currentPerRole--;
                    ((EditFormationPlayers) mContext).currentBudget -= player.getValue();
                    ((EditFormationPlayers) mContext).currentTeamSize--;
                    break;

                // Bench to main keeps the player in the formation, so only the two counters and
                // lists change, not the budget or team size.
                case 2:
                    // bench to main
                    if (currentPerRole != MAX_PER_ROLE) {
                        mBench.remove(findPlayer(player, false));
                        mBenchIds.remove((Integer) player.getPlayer_id());

                        player.setStatus(1);
                        currentPerRole++;
                        currentBench--;
                        mMainTeam.add(player);
                        mMainTeamIds.add(player.getPlayer_id());

                    } else {
                        showMaxPlayesToast(1);
                        return;
                    }
                    break;
            }

            ((EditFormationPlayers) mContext).updateHeader();
            // The header is refreshed before the row is rebound. The rebind redraws both icons
            // from the new status and attaches fresh listeners.
            adapter.notifyItemChanged(position);
        });

        // Bench toggle, the mirror of the main toggle: out goes to bench, main moves to bench and
        // bench goes back out.
        holder.checkBench.setOnClickListener(v -> {
            switch (player.getStatus()) {
                default:
                    // disabled to bench
                    if (currentPerRole == MAX_PER_ROLE && currentBench == MAX_BENCH) {
                        // The same combined check comes first here too, so with both sides full
                        // the message is type 0, not the bench-specific one.
                        showMaxPlayesToast(0);
                        return;
                    }
                    if (currentBench != MAX_BENCH) {
                        player.setStatus(2);
                        currentBench++;
                        ((EditFormationPlayers) mContext).currentBudget += player.getValue();
                        ((EditFormationPlayers) mContext).currentTeamSize++;

                        mBench.add(player);
                        mBenchIds.add(player.getPlayer_id());

                    } else {
                        // Only the bench is full, so the bench message (type 2) is shown.
                        showMaxPlayesToast(2);
                        return;
                    }
                    break;

                case 1:
                    // main to bench
                    if (currentBench != MAX_BENCH) {
                        mMainTeam.remove(findPlayer(player, true));
                        mMainTeamIds.remove((Integer) player.getPlayer_id());
                        player.setStatus(2);
                        currentBench++;
                        currentPerRole--;
                        mBench.add(player);
                        mBenchIds.add(player.getPlayer_id());

                    } else {
                        showMaxPlayesToast(2);
                        return;
                    }
                    break;

                case 2:
                    // bench to disabled
                    mBench.remove(findPlayer(player, false));
                    mBenchIds.remove((Integer) player.getPlayer_id());

                    player.setStatus(0);
                    currentBench--;
                    ((EditFormationPlayers) mContext).currentBudget -= player.getValue();
                    ((EditFormationPlayers) mContext).currentTeamSize--;
                    break;
            }

            ((EditFormationPlayers) mContext).updateHeader();
            adapter.notifyItemChanged(position);
        });

        holder.root.setOnClickListener(view -> {
            misclickCounter++;
            // The help dialog shows on every third row-body tap: the 3rd, 6th, 9th and so on.
            if (misclickCounter % 3 == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.edit_formation_players_misclick_message));
                builder.setNeutralButton(mContext.getString(R.string.ui_close), (dialogInterface, i) -> dialogInterface.dismiss());
                builder.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // private

    private Player findPlayer(Player player, boolean main) {
        // Matches by player id rather than object identity, so a different Player instance with
        // the same id is still found. Null when absent, so remove(Object) then removes nothing.
        if (main) {
            for (Player data : mMainTeam) {
                if (data.getPlayer_id() == player.getPlayer_id()) {
                    return data;
                }
            }

        } else {
            for (Player data : mBench) {
                if (data.getPlayer_id() == player.getPlayer_id()) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * For the main icon (bench false), only status 1 gives the active drawable. For the bench
     * icon, any status other than 0 or 1 gives the active substitute drawable. Role 3 uses the
     * role_c drawables and any unlisted role uses role_p.
     */
    private Drawable findDrawable(int role, int status, boolean bench) {
        Drawable ret;

        switch (role) {
            case 2:
                // D
                if (bench) {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_d_substitute_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_d_substitute_disabled) : ContextCompat.getDrawable(mContext, R.drawable.role_d_substitute);
                } else {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_d_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_d) : ContextCompat.getDrawable(mContext, R.drawable.role_d_disabled);
                }
                break;

            case 3:
                // M
                if (bench) {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_c_substitute_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_c_substitute_disabled) : ContextCompat.getDrawable(mContext, R.drawable.role_c_substitute);
                } else {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_c_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_c) : ContextCompat.getDrawable(mContext, R.drawable.role_c_disabled);
                }
                break;

            case 4:
                // A
                if (bench) {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_a_substitute_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_a_substitute_disabled) : ContextCompat.getDrawable(mContext, R.drawable.role_a_substitute);
                } else {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_a_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_a) : ContextCompat.getDrawable(mContext, R.drawable.role_a_disabled);
                }
                break;

            default:
                // P
                if (bench) {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_p_substitute_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_p_substitute_disabled) : ContextCompat.getDrawable(mContext, R.drawable.role_p_substitute);
                } else {
                    ret = status == 0 ? ContextCompat.getDrawable(mContext, R.drawable.role_p_disabled) : status == 1 ? ContextCompat.getDrawable(mContext, R.drawable.role_p) : ContextCompat.getDrawable(mContext, R.drawable.role_p_disabled);
                }
        }

        return ret;
    }

    /**
     * The type picks the message: 0 means both sides are full, 1 means main is full, and any other
     * value means bench is full. A role outside 1 to 4 gets one generic message whatever the type.
     */
    private void showMaxPlayesToast(int type) {
        String message;

        switch (currentRole) {
            case 1:
                // Goalkeeper
                if (type == 0) {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_g);

                } else if (type == 1) {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_g_main);

                } else {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_g_bench);
                }
                break;

            case 2:
                // Defender
                if (type == 0) {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_d);

                } else if (type == 1){
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_d_main);

                } else {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_d_bench);
                }
                break;

            case 3:
                // Midfielder
                if (type == 0) {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_m);

                } else if (type == 1){
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_m_main);

                } else {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_m_bench);
                }
                break;

            case 4:
                // Attacker
                if (type == 0) {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_s);

                } else if (type == 1){
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_s_main);

                } else {
                    message = mContext.getString(R.string.play_edit_formation_players_limit_reached_s_bench);
                }
                break;

            default:
                message = mContext.getString(R.string.play_edit_formation_players_limit_reached);
                break;
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    // Getter & Setter

    public int getMAX_PER_ROLE() {
        return MAX_PER_ROLE;
    }

    /**
     * The setters return the adapter so calls can be chained, for example
     * setMAX_PER_ROLE(3).setMAX_BENCH(2).
     */
    public EditPlayFormationPlayersAdapter setMAX_PER_ROLE(int MAX_PER_ROLE) {
        this.MAX_PER_ROLE = MAX_PER_ROLE;
        return this;
    }

    public int getMAX_BENCH() {
        return MAX_BENCH;
    }

    public EditPlayFormationPlayersAdapter setMAX_BENCH(int MAX_BENCH) {
        this.MAX_BENCH = MAX_BENCH;
        return this;
    }

    public int getCurrentPerRole() {
        return currentPerRole;
    }

    /**
     * Only the counter is overwritten; the lists are left untouched. The limit checks go by this
     * counter from then on.
     */
    public EditPlayFormationPlayersAdapter setCurrentPerRole(int currentPerRole) {
        this.currentPerRole = currentPerRole;
        return this;
    }

    public int getCurrentBench() {
        return currentBench;
    }

    public EditPlayFormationPlayersAdapter setCurrentBench(int currentBench) {
        this.currentBench = currentBench;
        return this;
    }
}
