/*
 * Lets the user build a squad on a pitch drawing, check it against a 16-player and 150-budget
 * limit, and send it to the server. On view creation it loads the formation list and then the
 * user's saved team, and sorts the players into eight public static lists: main and bench for each
 * of four positions. updateFormationModule then decides which slots are visible,
 * updateFormationPlayers fills them, and updateGeneralInfo writes team size and total value into
 * Const and onto the screen. Tapping a slot passes all eight lists to EditFormationPlayers, and
 * onActivityResult takes the returned lists and renumbers each player's ordering and benched
 * fields for the selected formation. The lists, SELECTED_FORMATION, CURRENT_TEAM_SIZE and
 * CURRENT_BUDGET are static, so every instance shares the same state.
 */
package it.selnebex.selnebex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.selnebex.selnebex.EditFormationPlayers;
import it.selnebex.selnebex.Play;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FormationPlayer;
import it.selnebex.selnebex.customcomps.NextGameWrapper;
import it.selnebex.selnebex.data.Formation;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.data.WeekDatetimeInfo;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static it.selnebex.selnebex.data.Const.CURRENT_BUDGET;
import static it.selnebex.selnebex.data.Const.CURRENT_TEAM_SIZE;
import static it.selnebex.selnebex.data.Const.PLAYER_POSITION_A;
import static it.selnebex.selnebex.data.Const.PLAYER_POSITION_C;
import static it.selnebex.selnebex.data.Const.PLAYER_POSITION_D;
import static it.selnebex.selnebex.data.Const.PLAYER_POSITION_G;
import static it.selnebex.selnebex.data.Const.SELECTED_FORMATION;

public class PlayFormation extends Fragment {

    /**
     * Host activity, set in onAttach. It shows and dismisses the progress indicator, builds the
     * dialog, and serves as the Context for ErrorManager and the editor Intent.
     */
    private Play mActivity;
    /**
     * Selected players split by position and by main or bench. They are static, so they outlive
     * this fragment and are shared. The init methods create empty lists before any server reply.
     * loadSelectedTeam and onActivityResult swap in new list objects, while resetPlayers clears
     * the existing ones in place.
     */
    public static ArrayList<Player> MAINTEAM_GOALKEEPERS, BENCH_GOALKEEPERS, MAINTEAM_DEFENDERS, BENCH_DEFENDERS, MAINTEAM_MIDFIELDERS,
            BENCH_MIDFIELDERS, MAINTEAM_STRIKERS, BENCH_STRIKERS;
    /**
     * Formations from the server, null until getFormations succeeds. The list order is also the
     * row order of the selection dialog, which is how a tapped row maps back to a formation.
     */
    private List<Formation> mFormations;
    /**
     * Week timing from the latest successful request made in onResume; it is only handed on to
     * mNextGameWrapper.
     */
    private WeekDatetimeInfo weekDateTime;
    private LinearLayout formationContainer;
    private NextGameWrapper mNextGameWrapper;
    private LinearLayout selectedFormationWrapper;
    private TextView selectedFormationName;
    private ImageView fieldBg;
    /**
     * Built by initSelectFormation once the formations have arrived. The click listener that shows
     * it is attached at the same moment, so show() is never reached while this is null.
     */
    private AlertDialog selectFormationDialog;
    /**
     * One view per pitch slot: a goalkeeper, up to five defenders, up to five midfielders, up to
     * three strikers, and five bench slots (one goalkeeper, two defenders, one midfielder, one
     * striker). Which slots are visible depends on SELECTED_FORMATION.
     */
    private FormationPlayer goal, def1, def2, def3, def4, def5, mid1, mid2, mid3, mid4, mid5, strike1, strike2, strike3, benchG1, benchD1, benchD2,
            benchC1, benchA1;
    private TextView teamBudget;
    private TextView teamMembers;
    private Button submitFormation, loadOldFormation, resetFormation;
    /**
     * Position id of the slot last tapped, written by playerClick and sent to
     * EditFormationPlayers. It is 0 when the tapped view matched no slot.
     */
    private int selectedPositionId;

    public PlayFormation() {
        // Required empty public constructor
    }

    public static PlayFormation newInstance() {
        PlayFormation frag = new PlayFormation();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is cast to Play, so this fragment must be hosted by Play or a
        // ClassCastException is thrown here.
        mActivity = (Play) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_formation, container, false);
    }

    /**
     * Binds the views and buttons, then starts the chained startup requests. The init methods run
     * before the first request is enqueued, so the slot views and the empty lists already exist
     * when any reply arrives.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNextGameWrapper = view.findViewById(R.id.play_formation_next_game_wrapper);
        selectedFormationWrapper = view.findViewById(R.id.play_formation_selected_formation_wrapper);
        selectedFormationName = view.findViewById(R.id.play_formation_selected_formation);
        fieldBg = view.findViewById(R.id.play_formation_field_bg);
        formationContainer = view.findViewById(R.id.play_formation_container);
        teamBudget = view.findViewById(R.id.play_formation_budget_value);
        teamMembers = view.findViewById(R.id.play_formation_members_value);
        submitFormation = view.findViewById(R.id.play_formation_submit);
        loadOldFormation = view.findViewById(R.id.play_formation_load_old);
        resetFormation = view.findViewById(R.id.play_formation_reset);
        // Submit accepts only a full team within budget. Both numbers are the ones stored by the
        // last updateGeneralInfo call, not a fresh count.
        submitFormation.setOnClickListener(v -> {
            // Example: 15 players give the fill-team message. Sixteen players worth 151 in total
            // give the budget message. Sixteen players worth exactly 150 pass both checks.
            if (CURRENT_TEAM_SIZE != 16) {
                Snackbar.make(fieldBg, getString(R.string.play_formation_submit_error_fill_team), Snackbar.LENGTH_SHORT).show();
            } else if (CURRENT_BUDGET > 150) {
                Snackbar.make(fieldBg, getString(R.string.play_formation_submit_error_budget_overflow), Snackbar.LENGTH_SHORT).show();
            } else {
                // The team is flattened in goalkeeper, defender, midfielder, striker order, with
                // main players before bench players in each position.
                ArrayList<Player> team = new ArrayList<>();
                team.addAll(MAINTEAM_GOALKEEPERS);
                team.addAll(BENCH_GOALKEEPERS);
                team.addAll(MAINTEAM_DEFENDERS);
                team.addAll(BENCH_DEFENDERS);
                team.addAll(MAINTEAM_MIDFIELDERS);
                team.addAll(BENCH_MIDFIELDERS);
                team.addAll(MAINTEAM_STRIKERS);
                team.addAll(BENCH_STRIKERS);
                // The result of team.toString() is parsed as a JSON array. If either parse fails,
                // the JSONException is caught below and its stack trace is printed. In that case
                // no request is sent and no progress indicator is shown, because showProgress
                // comes after both bodies are built.
                try {
                    RequestBody jFormation = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            new JSONObject(SELECTED_FORMATION.toString()).toString());
                    RequestBody jTeam = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            new JSONArray(team.toString()).toString());
                    mActivity.showProgress();
                    // The formation id goes into the call and jTeam is sent as the body. The
                    // progress indicator shown just above is dismissed in both callbacks.
                    ApiManager.getApiService().postUserFormation(SELECTED_FORMATION.getFormation_id(), jTeam).enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            mActivity.dismissProgress();
                            if (response.isSuccessful()) {
                                Snackbar.make(fieldBg, PlayFormation.this.getString(R.string.play_formation_submit_success), Snackbar.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // A non-2xx reply passes the error body text to ErrorManager
                                    // under the key post_user_formation. If reading that body
                                    // fails, the stack trace is printed.
                                    ErrorManager.manageError(mActivity, "post_user_formation", false, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            // No response at all, so ErrorManager gets the generic flag and no
                            // body.
                            mActivity.dismissProgress();
                            ErrorManager.manageError(mActivity, null, true, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        loadOldFormation.setOnClickListener(v -> {
            // The team's formation is looked up in mFormations, so a tap before it has come does
            // nothing.
            if (mFormations == null) return;
            mActivity.showProgress();
            // A loaded week replaces the current team. loadSelectedTeam builds new lists and picks
            // the formation by id, then the slots are redrawn. A failed or non-2xx reply only
            // dismisses the progress indicator and leaves the current team as it is.
            ApiManager.getApiService().getUserLastWeekFormation().enqueue(new Callback<List<Player>>() {
                @Override
                public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                    mActivity.dismissProgress();
                    if (response.isSuccessful()){
                        // updateFormationModule must run before updateFormationPlayers. The first
                        // hides every slot and shows only those the formation uses, and the second
                        // fills them. updateFormationPlayers already calls updateGeneralInfo, so
                        // the last call repeats it.
                        loadSelectedTeam(response.body());
                        updateFormationModule();
                        updateFormationPlayers();
                        updateGeneralInfo();
                    }
                }

                @Override
                public void onFailure(Call<List<Player>> call, Throwable t) {
                    mActivity.dismissProgress();
                }
            });
        });

        // Empties all eight lists and redraws the slots empty. The selected formation is kept.
        resetFormation.setOnClickListener(v -> resetPlayers());

        // playerClick is a field initializer, so it is already set when these calls attach it to
        // the slots.
        initGoal(view);
        initDefence(view);
        initMidfield(view);
        initStriker(view);
        initBench(view);

        // Startup chain: formations come first, then the user's team, because loadSelectedTeam
        // matches the team's formation id against mFormations. The single progress indicator shown
        // here is dismissed by whichever callback ends the chain.
        mActivity.showProgress();
        ApiManager.getApiService().getFormations().enqueue(new Callback<List<Formation>>() {
            @Override
            public void onResponse(Call<List<Formation>> call, Response<List<Formation>> response) {
                if (response.isSuccessful()) {
                    mFormations = response.body();
                    // Nested in the formations callback so it runs only after mFormations is set.
                    ApiManager.getApiService().getUserFormation().enqueue( new Callback<List<Player>>() {
                        @Override
                        public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                            mActivity.dismissProgress();
                            if (response.isSuccessful()) {
                                // Same redraw order as the load-old button: module first, then
                                // players, then totals.
                                loadSelectedTeam(response.body());
                                updateFormationModule();
                                updateFormationPlayers();
                                updateGeneralInfo();
                            } else if (mFormations.size() > 0) {
                                SELECTED_FORMATION = mFormations.get(0);
                                updateFormationModule();
                                updateGeneralInfo();
                            }
                            // The formation dialog is built whether this inner request succeeds or
                            // fails, since it needs only mFormations. If getFormations itself
                            // fails, the dialog is never built and tapping the formation label
                            // does nothing.
                            PlayFormation.this.initSelectFormation();
                        }

                        @Override
                        public void onFailure(Call<List<Player>> call, Throwable t) {
                            mActivity.dismissProgress();
                            // Same fallback as a non-2xx reply; this needs mFormations, which is
                            // set before this request starts.
                            if (mFormations.size() > 0) {
                                SELECTED_FORMATION = mFormations.get(0);
                                updateFormationModule();
                                updateGeneralInfo();
                            }
                            PlayFormation.this.initSelectFormation();
                        }
                    });
                } else {
                    // The formations request was rejected, so the team request is never made.
                    // mFormations stays null, which keeps the load-old button inert.
                    mActivity.dismissProgress();
                    try {
                        ErrorManager.manageError(mActivity, "get_formations", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Formation>> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
                mActivity.dismissProgress();
            }
        });
    }

    /**
     * Rebuilds all eight lists from a team sent by the server. Position ids 2, 3 and 4 go to
     * defenders, midfielders and strikers; 1 and any other id go to goalkeepers. A benched value
     * of 0 means main team, and any other value means bench. Example: a player with position 3 and
     * benched 1 lands in BENCH_MIDFIELDERS.
     */
    private void loadSelectedTeam(List<Player> selectedTeam) {
        MAINTEAM_GOALKEEPERS = new ArrayList<>();
        BENCH_GOALKEEPERS = new ArrayList<>();
        MAINTEAM_DEFENDERS = new ArrayList<>();
        BENCH_DEFENDERS = new ArrayList<>();
        MAINTEAM_MIDFIELDERS = new ArrayList<>();
        BENCH_MIDFIELDERS = new ArrayList<>();
        MAINTEAM_STRIKERS = new ArrayList<>();
        BENCH_STRIKERS = new ArrayList<>();

        for (Player player:selectedTeam) {
            switch (player.getPosition_id()) {
                case 2:
                    if (player.getBenched() == 0) MAINTEAM_DEFENDERS.add(player);
                    else BENCH_DEFENDERS.add(player);
                    break;
                case 3:
                    if (player.getBenched() == 0) MAINTEAM_MIDFIELDERS.add(player);
                    else BENCH_MIDFIELDERS.add(player);
                    break;
                case 4:
                    if (player.getBenched() == 0) MAINTEAM_STRIKERS.add(player);
                    else BENCH_STRIKERS.add(player);
                    break;
                case 1:
                default:
                    if (player.getBenched() == 0) MAINTEAM_GOALKEEPERS.add(player);
                    else BENCH_GOALKEEPERS.add(player);
                    break;
            }
        }

        // The formation is read from the first player only. The loop keeps the last matching
        // formation, and if none has that id, SELECTED_FORMATION keeps its previous value. An
        // empty team falls back to the first formation, which requires mFormations to hold at
        // least one entry.
        if (selectedTeam.size() > 0) {
            int formationId = selectedTeam.get(0).getFormation_id();
            for (Formation formation:mFormations) {
                if (formation.getFormation_id() == formationId) SELECTED_FORMATION = formation;
            }
        } else SELECTED_FORMATION = mFormations.get(0);
    }

    /**
     * Recomputes team size and total value from all eight lists and stores them in the static
     * Const fields that the submit button reads. Example: 16 players worth 9 each give
     * CURRENT_BUDGET 144, and the budget text is formatted with 144 and 150.
     */
    private void updateGeneralInfo() {
        List<Player> team = new ArrayList<>();
        team.addAll(MAINTEAM_GOALKEEPERS);
        team.addAll(BENCH_GOALKEEPERS);
        team.addAll(MAINTEAM_DEFENDERS);
        team.addAll(BENCH_DEFENDERS);
        team.addAll(MAINTEAM_MIDFIELDERS);
        team.addAll(BENCH_MIDFIELDERS);
        team.addAll(MAINTEAM_STRIKERS);
        team.addAll(BENCH_STRIKERS);

        CURRENT_TEAM_SIZE = team.size();

        int totalWage = 0;
        for (Player player:team) {
            totalWage += player.getValue();
        }
        CURRENT_BUDGET = totalWage;
        // The budget text takes the total and the cap of 150; the members text takes the size and
        // the cap of 16. These are the same limits the submit button checks.
        String priceM = String.format(Locale.getDefault(), getString(R.string.play_team_budget_format), totalWage, 150);
        teamBudget.setText(priceM);

        String members = String.format(Locale.getDefault(), getString(R.string.play_team_members_format), team.size(), 16);
        teamMembers.setText(members);
    }

    /**
     * Fills the slots from the main and bench lists. The cases have no break between them, so a
     * count of N fills slots N down to 1. A slot with no player at its index is reset with its
     * position number (1 goalkeeper to 4 striker) and a bench flag. A count that matches no case
     * leaves those slots untouched.
     */
    private void updateFormationPlayers() {
        updateGeneralInfo();
        switch (SELECTED_FORMATION.getGoalkeepers()) {
            case 1:
                if (MAINTEAM_GOALKEEPERS.size() < 1) goal.resetPlayer(1, false);
                else {
                    goal.setPlayer(MAINTEAM_GOALKEEPERS.get(0));
                }
                break;
        }

        // Example with 4 defenders in the formation and 3 chosen: case 4 runs and def4 is reset
        // because size 3 < 4. Then def3, def2 and def1 take indexes 2, 1 and 0. Defender counts
        // below 3 match no case.
        switch (SELECTED_FORMATION.getDefenders()) {
            case 5:
                if (MAINTEAM_DEFENDERS.size() < 5) def5.resetPlayer(2, false);
                else {
                    def5.setPlayer(MAINTEAM_DEFENDERS.get(4));
                }
            case 4:
                if (MAINTEAM_DEFENDERS.size() < 4) def4.resetPlayer(2, false);
                else {
                    def4.setPlayer(MAINTEAM_DEFENDERS.get(3));
                }
            case 3:
                if (MAINTEAM_DEFENDERS.size() < 3) def3.resetPlayer(2, false);
                else {
                    def3.setPlayer(MAINTEAM_DEFENDERS.get(2));
                }
                if (MAINTEAM_DEFENDERS.size() < 2) def2.resetPlayer(2, false);
                else {
                    def2.setPlayer(MAINTEAM_DEFENDERS.get(1));
                }
                if (MAINTEAM_DEFENDERS.size() < 1) def1.resetPlayer(2, false);
                else {
                    def1.setPlayer(MAINTEAM_DEFENDERS.get(0));
                }
                break;
        }

        // Same fall-through as defenders: counts 3 to 5 are handled, with slots 1 and 2 filled
        // under case 3.
        switch (SELECTED_FORMATION.getMidfielders()) {
            case 5:
                if (MAINTEAM_MIDFIELDERS.size() < 5) mid5.resetPlayer(3, false);
                else {
                    mid5.setPlayer(MAINTEAM_MIDFIELDERS.get(4));
                }
            case 4:
                if (MAINTEAM_MIDFIELDERS.size() < 4) mid4.resetPlayer(3, false);
                else {
                    mid4.setPlayer(MAINTEAM_MIDFIELDERS.get(3));
                }
            case 3:
                if (MAINTEAM_MIDFIELDERS.size() < 3) mid3.resetPlayer(3, false);
                else {
                    mid3.setPlayer(MAINTEAM_MIDFIELDERS.get(2));
                }
                if (MAINTEAM_MIDFIELDERS.size() < 2) mid2.resetPlayer(3, false);
                else {
                    mid2.setPlayer(MAINTEAM_MIDFIELDERS.get(1));
                }
                if (MAINTEAM_MIDFIELDERS.size() < 1) mid1.resetPlayer(3, false);
                else {
                    mid1.setPlayer(MAINTEAM_MIDFIELDERS.get(0));
                }
                break;
        }

        // Strikers fall through from 3 down to 1, so strike1 is handled in its own case 1, unlike
        // defenders and midfielders.
        switch (SELECTED_FORMATION.getStrikers()) {
            case 3:
                if (MAINTEAM_STRIKERS.size() < 3) strike3.resetPlayer(4, false);
                else {
                    strike3.setPlayer(MAINTEAM_STRIKERS.get(2));
                }
            case 2:
                if (MAINTEAM_STRIKERS.size() < 2) strike2.resetPlayer(4, false);
                else {
                    strike2.setPlayer(MAINTEAM_STRIKERS.get(1));
                }
            case 1:
                if (MAINTEAM_STRIKERS.size() < 1) strike1.resetPlayer(4, false);
                else {
                    strike1.setPlayer(MAINTEAM_STRIKERS.get(0));
                }
                break;
        }

        // The bench switches handle only these counts: one goalkeeper, one or two defenders, one
        // midfielder and one striker. benchD2 falls through into benchD1.
        switch (SELECTED_FORMATION.getBench_goalkeepers()) {
            case 1:
                if (BENCH_GOALKEEPERS.size() < 1) benchG1.resetPlayer(1, true);
                else {
                    benchG1.setPlayer(BENCH_GOALKEEPERS.get(0));
                }
                break;
        }

        switch (SELECTED_FORMATION.getBench_defenders()) {
            case 2:
                if (BENCH_DEFENDERS.size() < 2) benchD2.resetPlayer(2, true);
                else {
                    benchD2.setPlayer(BENCH_DEFENDERS.get(1));
                }
            case 1:
                if (BENCH_DEFENDERS.size() < 1) benchD1.resetPlayer(2, true);
                else {
                    benchD1.setPlayer(BENCH_DEFENDERS.get(0));
                }
                break;
        }

        switch (SELECTED_FORMATION.getBench_midfielders()) {
            case 1:
                if (BENCH_MIDFIELDERS.size() < 1) benchC1.resetPlayer(3, true);
                else {
                    benchC1.setPlayer(BENCH_MIDFIELDERS.get(0));
                }
                break;
        }

        switch (SELECTED_FORMATION.getBench_strikers()) {
            case 1:
                if (BENCH_STRIKERS.size() < 1) benchA1.resetPlayer(4, true);
                else {
                    benchA1.setPlayer(BENCH_STRIKERS.get(0));
                }
                break;
        }
    }

    /**
     * Hides every slot, writes the defender-midfielder-striker label (for example 4 - 3 - 3), and
     * shows the slots the formation uses. It uses the same fall-through as updateFormationPlayers,
     * so counts 3 to 5 show slots 1 up to that count. All five bench slots are shown whatever the
     * formation's bench counts are.
     */
    private void updateFormationModule() {
        resetFormation();

        String selectedFormationModule = String.format(Locale.getDefault(), "%d - %d - %d", SELECTED_FORMATION.getDefenders(),
                SELECTED_FORMATION.getMidfielders(), SELECTED_FORMATION.getStrikers());
        selectedFormationName.setText(selectedFormationModule);

        // Any goalkeeper count above 0 shows the single goal slot.
        if (SELECTED_FORMATION.getGoalkeepers() > 0) goal.setVisibility(View.VISIBLE);
        switch (SELECTED_FORMATION.getDefenders()) {
            case 5:
                def5.setVisibility(View.VISIBLE);
            case 4:
                def4.setVisibility(View.VISIBLE);
            case 3:
                def3.setVisibility(View.VISIBLE);
                def2.setVisibility(View.VISIBLE);
                def1.setVisibility(View.VISIBLE);
        }
        switch (SELECTED_FORMATION.getMidfielders()) {
            case 5:
                mid5.setVisibility(View.VISIBLE);
            case 4:
                mid4.setVisibility(View.VISIBLE);
            case 3:
                mid3.setVisibility(View.VISIBLE);
                mid2.setVisibility(View.VISIBLE);
                mid1.setVisibility(View.VISIBLE);
        }
        switch (SELECTED_FORMATION.getStrikers()) {
            case 3:
                strike3.setVisibility(View.VISIBLE);
            case 2:
                strike2.setVisibility(View.VISIBLE);
            case 1:
                strike1.setVisibility(View.VISIBLE);
        }

        benchG1.setVisibility(View.VISIBLE);
        benchD1.setVisibility(View.VISIBLE);
        benchD2.setVisibility(View.VISIBLE);
        benchC1.setVisibility(View.VISIBLE);
        benchA1.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the formation picker from mFormations. Rows are added in list order, so the tapped
     * row index is used directly as an index into mFormations.
     */
    private void initSelectFormation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.row_simple_centered_text);
        for (Formation formation:mFormations) {
            adapter.add(String.format(Locale.getDefault(), "%d - %d - %d", formation.getDefenders(), formation.getMidfielders(), formation.getStrikers()));
        }
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setAdapter(adapter, (dialog, which) -> {
            SELECTED_FORMATION = mFormations.get(which);
            // Changing formation empties every list, so players picked under the old formation are
            // dropped and a new full team is needed before submit passes.
            resetPlayers();
            dialog.dismiss();
        });
        selectFormationDialog = builder.create();
        // The listener is attached only here, so the formation label becomes tappable once the
        // formations have loaded.
        selectedFormationWrapper.setOnClickListener(v -> {
            selectFormationDialog.show();
        });
    }

    /**
     * Each init method binds its slot views to the shared playerClick and gives its static lists
     * new empty objects, replacing whatever an earlier instance left in them.
     */
    private void initGoal(View v) {
        goal = v.findViewById(R.id.play_formation_g);
        goal.setOnClickListener(playerClick);
        MAINTEAM_GOALKEEPERS = new ArrayList<>();
    }

    private void initDefence(View v) {
        def1 = v.findViewById(R.id.play_formation_d_1);
        def2 = v.findViewById(R.id.play_formation_d_2);
        def3 = v.findViewById(R.id.play_formation_d_3);
        def4 = v.findViewById(R.id.play_formation_d_4);
        def5 = v.findViewById(R.id.play_formation_d_5);
        def1.setOnClickListener(playerClick);
        def2.setOnClickListener(playerClick);
        def3.setOnClickListener(playerClick);
        def4.setOnClickListener(playerClick);
        def5.setOnClickListener(playerClick);
        MAINTEAM_DEFENDERS = new ArrayList<>();
    }

    private void initMidfield(View v) {
        mid1 = v.findViewById(R.id.play_formation_c_1);
        mid2 = v.findViewById(R.id.play_formation_c_2);
        mid3 = v.findViewById(R.id.play_formation_c_3);
        mid4 = v.findViewById(R.id.play_formation_c_4);
        mid5 = v.findViewById(R.id.play_formation_c_5);
        mid1.setOnClickListener(playerClick);
        mid2.setOnClickListener(playerClick);
        mid3.setOnClickListener(playerClick);
        mid4.setOnClickListener(playerClick);
        mid5.setOnClickListener(playerClick);
        MAINTEAM_MIDFIELDERS = new ArrayList<>();
    }

    private void initStriker(View v) {
        strike1 = v.findViewById(R.id.play_formation_a_1);
        strike2 = v.findViewById(R.id.play_formation_a_2);
        strike3 = v.findViewById(R.id.play_formation_a_3);
        strike1.setOnClickListener(playerClick);
        strike2.setOnClickListener(playerClick);
        strike3.setOnClickListener(playerClick);
        MAINTEAM_STRIKERS = new ArrayList<>();
    }

    /**
     * Creates all four bench lists, so after the five init calls none of the eight lists is null.
     */
    private void initBench(View v) {
        benchG1 = v.findViewById(R.id.play_formation_bg_1);
        benchD1 = v.findViewById(R.id.play_formation_bd_1);
        benchD2 = v.findViewById(R.id.play_formation_bd_2);
        benchC1 = v.findViewById(R.id.play_formation_bc_1);
        benchA1 = v.findViewById(R.id.play_formation_ba_1);
        benchG1.setOnClickListener(playerClick);
        benchD1.setOnClickListener(playerClick);
        benchD2.setOnClickListener(playerClick);
        benchC1.setOnClickListener(playerClick);
        benchA1.setOnClickListener(playerClick);
        BENCH_GOALKEEPERS = new ArrayList<>();
        BENCH_DEFENDERS = new ArrayList<>();
        BENCH_MIDFIELDERS = new ArrayList<>();
        BENCH_STRIKERS = new ArrayList<>();
    }

    /**
     * Hides all 19 slots, so updateFormationModule can then show only the ones the current
     * formation needs.
     */
    private void resetFormation() {
        goal.setVisibility(View.GONE);
        def1.setVisibility(View.GONE);
        def2.setVisibility(View.GONE);
        def3.setVisibility(View.GONE);
        def4.setVisibility(View.GONE);
        def5.setVisibility(View.GONE);
        mid1.setVisibility(View.GONE);
        mid2.setVisibility(View.GONE);
        mid3.setVisibility(View.GONE);
        mid4.setVisibility(View.GONE);
        mid5.setVisibility(View.GONE);
        strike1.setVisibility(View.GONE);
        strike2.setVisibility(View.GONE);
        strike3.setVisibility(View.GONE);
        benchG1.setVisibility(View.GONE);
        benchD1.setVisibility(View.GONE);
        benchD2.setVisibility(View.GONE);
        benchC1.setVisibility(View.GONE);
        benchA1.setVisibility(View.GONE);
    }

    /**
     * Clears the lists in place, then redraws visibility and slots. updateFormationPlayers also
     * refreshes the totals, which are 0 players and 0 value after a reset.
     */
    private void resetPlayers() {
        MAINTEAM_GOALKEEPERS.clear();
        BENCH_GOALKEEPERS.clear();
        MAINTEAM_DEFENDERS.clear();
        BENCH_DEFENDERS.clear();
        MAINTEAM_MIDFIELDERS.clear();
        BENCH_MIDFIELDERS.clear();
        MAINTEAM_STRIKERS.clear();
        BENCH_STRIKERS.clear();
        updateFormationModule();
        updateFormationPlayers();
    }

    /**
     * Opens the player editor for the tapped slot. The view it receives is compared with each
     * slot's wrapper, so a match depends on the click coming from that wrapper. If nothing
     * matches, position 0 and an empty name are sent. Main and bench slots of one position open
     * the editor on the same position.
     */
    private View.OnClickListener playerClick = v -> {
        selectedPositionId = 0;
        String positionName = "";
        if (v == goal.getWrapper() || v == benchG1.getWrapper()) {
            selectedPositionId = PLAYER_POSITION_G.getPosition_id();
            positionName = PLAYER_POSITION_G.getName();
        }
        else if (v == def1.getWrapper() || v == def2.getWrapper() || v == def3.getWrapper() || v == def4.getWrapper() || v == def5.getWrapper() ||
                v == benchD1.getWrapper() || v == benchD2.getWrapper()) {
            selectedPositionId = PLAYER_POSITION_D.getPosition_id();
            positionName = PLAYER_POSITION_D.getName();
        }
        else if (v == mid1.getWrapper() || v == mid2.getWrapper() || v == mid3.getWrapper() || v == mid4.getWrapper() || v == mid5.getWrapper() ||
                v == benchC1.getWrapper()) {
            selectedPositionId = PLAYER_POSITION_C.getPosition_id();
            positionName = PLAYER_POSITION_C.getName();
        }
        else if (v == strike1.getWrapper() || v == strike2.getWrapper() || v == strike3.getWrapper() || v == benchA1.getWrapper()) {
            selectedPositionId = PLAYER_POSITION_A.getPosition_id();
            positionName = PLAYER_POSITION_A.getName();
        }

        // All eight lists are sent, so the editor sees the whole team and not just the tapped
        // position. The edited lists come back in the result Intent.
        Intent intent = new Intent(mActivity, EditFormationPlayers.class);
        intent.putExtra("position", selectedPositionId);
        intent.putExtra("positionName", positionName);
        intent.putParcelableArrayListExtra("mainGoalkeepers", MAINTEAM_GOALKEEPERS);
        intent.putParcelableArrayListExtra("benchGoalkeepers", BENCH_GOALKEEPERS);
        intent.putParcelableArrayListExtra("mainDefenders", MAINTEAM_DEFENDERS);
        intent.putParcelableArrayListExtra("benchDefenders", BENCH_DEFENDERS);
        intent.putParcelableArrayListExtra("mainMidfielders", MAINTEAM_MIDFIELDERS);
        intent.putParcelableArrayListExtra("benchMidfielders", BENCH_MIDFIELDERS);
        intent.putParcelableArrayListExtra("mainStrikers", MAINTEAM_STRIKERS);
        intent.putParcelableArrayListExtra("benchStrikers", BENCH_STRIKERS);
        // Request code 600 is the code onActivityResult checks for.
        startActivityForResult(intent, 600);
    };

    /**
     * Only request 600 with RESULT_OK is handled, so a cancelled editor leaves the team unchanged.
     * The returned lists replace the static lists. Each player then gets an ordering equal to
     * getOrderingStart plus its index, and a benched value of 0 for main or 1 for bench,
     * overriding what the editor sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK) {
                MAINTEAM_GOALKEEPERS = data.getParcelableArrayListExtra("mainGoalkeepers");
                BENCH_GOALKEEPERS = data.getParcelableArrayListExtra("benchGoalkeepers");
                for (int i = 0; i < MAINTEAM_GOALKEEPERS.size(); i++) {
                    Player gk = MAINTEAM_GOALKEEPERS.get(i);
                    gk.setOrdering(getOrderingStart(1, false) + i);
                    gk.setBenched(0);
                }
                for (int i = 0; i < BENCH_GOALKEEPERS.size(); i++) {
                    Player bgk = BENCH_GOALKEEPERS.get(i);
                    bgk.setOrdering(getOrderingStart(1, true) + i);
                    bgk.setBenched(1);
                }

                MAINTEAM_DEFENDERS = data.getParcelableArrayListExtra("mainDefenders");
                BENCH_DEFENDERS = data.getParcelableArrayListExtra("benchDefenders");
                for (int i = 0; i < MAINTEAM_DEFENDERS.size(); i++) {
                    Player def = MAINTEAM_DEFENDERS.get(i);
                    def.setOrdering(getOrderingStart(2, false) + i);
                    def.setBenched(0);
                }
                for (int i = 0; i < BENCH_DEFENDERS.size(); i++) {
                    Player bdef = BENCH_DEFENDERS.get(i);
                    bdef.setOrdering(getOrderingStart(2, true) + i);
                    bdef.setBenched(1);
                }

                MAINTEAM_MIDFIELDERS = data.getParcelableArrayListExtra("mainMidfielders");
                BENCH_MIDFIELDERS = data.getParcelableArrayListExtra("benchMidfielders");
                for (int i = 0; i < MAINTEAM_MIDFIELDERS.size(); i++) {
                    Player mid = MAINTEAM_MIDFIELDERS.get(i);
                    mid.setOrdering(getOrderingStart(3, false) + i);
                    mid.setBenched(0);
                }
                for (int i = 0; i < BENCH_MIDFIELDERS.size(); i++) {
                    Player bmid = BENCH_MIDFIELDERS.get(i);
                    bmid.setOrdering(getOrderingStart(3, true) + i);
                    bmid.setBenched(1);
                }

                MAINTEAM_STRIKERS = data.getParcelableArrayListExtra("mainStrikers");
                BENCH_STRIKERS = data.getParcelableArrayListExtra("benchStrikers");
                for (int i = 0; i < MAINTEAM_STRIKERS.size(); i++) {
                    Player strike = MAINTEAM_STRIKERS.get(i);
                    strike.setOrdering(getOrderingStart(4, false) + i);
                    strike.setBenched(0);
                }
                for (int i = 0; i < BENCH_STRIKERS.size(); i++) {
                    Player bstrike = BENCH_STRIKERS.get(i);
                    bstrike.setOrdering(getOrderingStart(4, true) + i);
                    bstrike.setBenched(1);
                }

                // Only slot contents and totals are refreshed. The formation is unchanged, so the
                // visibility set by updateFormationModule still applies.
                updateFormationPlayers();
            }
        }
    }

    /**
     * Returns the first ordering number for a position, main or bench. Numbering runs from 1
     * through main goalkeeper, defenders, midfielders and strikers, then bench goalkeeper,
     * defenders, midfielders and strikers. Example for 1-4-4-2 with bench 1-2-1-1: main goalkeeper
     * 1, defenders 2 to 5, midfielders 6 to 9, strikers 10 and 11, bench goalkeeper 12, bench
     * defenders 13 and 14, bench midfielder 15, bench striker 16.
     */
    private int getOrderingStart(int playerPosition, boolean bench) {
        int i = 1;
        switch (playerPosition) {
            case 1:
            default:
                // A main goalkeeper keeps i = 1. Position ids other than 2, 3 and 4 also take this
                // goalkeeper branch.
                if (bench) i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders() + SELECTED_FORMATION.getMidfielders() +
                        SELECTED_FORMATION.getStrikers();
                break;
            case 2:
                if (!bench) i = SELECTED_FORMATION.getGoalkeepers() + 1;
                else i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders() + SELECTED_FORMATION.getMidfielders() +
                        SELECTED_FORMATION.getStrikers() + SELECTED_FORMATION.getBench_goalkeepers();
                break;
            case 3:
                if (!bench) i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders();
                else i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders() + SELECTED_FORMATION.getMidfielders() +
                        SELECTED_FORMATION.getStrikers() + SELECTED_FORMATION.getBench_goalkeepers() + SELECTED_FORMATION.getBench_defenders();
                break;
            case 4:
                if (!bench) i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders() + SELECTED_FORMATION.getMidfielders();
                else i = SELECTED_FORMATION.getGoalkeepers() + 1 + SELECTED_FORMATION.getDefenders() + SELECTED_FORMATION.getMidfielders() +
                        SELECTED_FORMATION.getStrikers() + SELECTED_FORMATION.getBench_goalkeepers() + SELECTED_FORMATION.getBench_defenders() +
                        SELECTED_FORMATION.getBench_midfielders();
                break;
        }
        return i;
    }

    /**
     * Fetches week timing each time the fragment resumes and starts the countdown in
     * mNextGameWrapper; pauseTimer in onPause is the matching call. A network failure goes to
     * ErrorManager, while a non-2xx reply is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        ApiManager.getApiService().getWeekDatetimeInfo().enqueue(new Callback<WeekDatetimeInfo>() {
            @Override
            public void onResponse(Call<WeekDatetimeInfo> call, Response<WeekDatetimeInfo> response) {
                if (response.isSuccessful()) {
                    weekDateTime = response.body();
                    mNextGameWrapper.setWeekDatetimeInfo(weekDateTime);
                    mNextGameWrapper.initTimer();
                }
            }

            @Override
            public void onFailure(Call<WeekDatetimeInfo> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mNextGameWrapper.pauseTimer();
    }
}
