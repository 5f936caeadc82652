/*
 * Shows one fixture's home and away lineups side by side, split into five participation sections:
 * main, bench, temp, injured and disqualified. onCreate reads the fixture from the intent,
 * requests its formation, then binds views and shows team names and logos in initViews. When the
 * formation arrives, initLists pairs home and away players row by row into five lists, and each
 * list gets its own adapter and recycler. A section label is shown only when its list has rows.
 * onResume loads the active week into the next-game wrapper and starts its timer, and onPause
 * pauses that timer.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.adapters.FixtureDetailsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.NextGameWrapper;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.FixtureFormation;
import it.selnebex.selnebex.data.FixtureFormation.FormationPlayers;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FixtureDetails extends FActivity {

    private Toolbar toolbar;

    private NextGameWrapper mNextGameWrapper;
    private TextView homeTeam;
    private ImageView homeTeamIcon;
    private TextView awayTeam;
    private ImageView awayTeamIcon;

    private RecyclerView mainRecycler;
    private RecyclerView benchRecycler;
    private RecyclerView tempRecycler;
    private RecyclerView injuredRecycler;
    private RecyclerView disqualifiedRecycler;

    /**
     * Each row is a map holding a "home_player" entry, an "away_player" entry or both, built by
     * initDataset; there is one list per section.
     */
    private List<HashMap<String, Player>> mainDataset;
    private List<HashMap<String, Player>> benchDataset;
    private List<HashMap<String, Player>> tempDataset;
    private List<HashMap<String, Player>> injuredDataset;
    private List<HashMap<String, Player>> disqualifiedDataset;

    private FixtureDetailsAdapter mainAdapter;
    private FixtureDetailsAdapter benchAdapter;
    private FixtureDetailsAdapter tempAdapter;
    private FixtureDetailsAdapter injuredAdapter;
    private FixtureDetailsAdapter disqualifiedAdapter;

    /**
     * Made visible in the formation callback only when the matching list has rows; nothing here
     * hides them again.
     */
    private LinearLayout mainLabel;
    private LinearLayout benchLabel;
    private LinearLayout tempLabel;
    private LinearLayout injuredLabel;
    private LinearLayout disqualifiedLabel;

    private TextView mainLabelText;
    private TextView benchLabelText;
    private TextView tempLabelText;
    private TextView injuredLabelText;
    private TextView disqualifiedLabelText;

    private Fixture selectedFixture;

    private List<Player> homePlayers;
    private List<Player> awayPlayers;

    private Week activeWeek;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fixture_details);

        // The fixture passed under "selectedFixture" must be present. Its id drives the formation
        // request, and its teams supply the names and logo URLs in initViews.
        selectedFixture = getIntent().getParcelableExtra("selectedFixture");

        homePlayers = new ArrayList<>();
        awayPlayers = new ArrayList<>();

        showProgress();
        // Enqueued before initViews runs. Retrofit delivers this callback on the main thread after
        // onCreate returns, so the recyclers and labels are bound by the time it fires.
        ApiManager.getApiService().getFixtureFormation(selectedFixture.getFixture_id())
                .enqueue(new Callback<FixtureFormation>() {
                    @Override
                    public void onResponse(Call<FixtureFormation> call, Response<FixtureFormation> response) {
                        // Progress is dismissed first, for both successful and error responses.
                        dismissProgress();
                        if(response.isSuccessful()) {
                            FixtureFormation data = response.body();
                            FormationPlayers homeFormation = data.getHomeFormation();
                            FormationPlayers awayFormation = data.getAwayFormation();

                            // Fresh lists are made on each response, so initLists always fills
                            // empty lists before they are handed to the adapters.
                            mainDataset = new ArrayList<>();
                            benchDataset = new ArrayList<>();
                            tempDataset = new ArrayList<>();
                            injuredDataset = new ArrayList<>();
                            disqualifiedDataset = new ArrayList<>();

                            initLists(homeFormation, awayFormation);

                            mainAdapter = new FixtureDetailsAdapter(mActivity, mainDataset);
                            benchAdapter = new FixtureDetailsAdapter(mActivity, benchDataset);
                            tempAdapter = new FixtureDetailsAdapter(mActivity, tempDataset);
                            injuredAdapter = new FixtureDetailsAdapter(mActivity, injuredDataset);
                            disqualifiedAdapter = new FixtureDetailsAdapter(mActivity, disqualifiedDataset);

                            mainRecycler.setAdapter(mainAdapter);
                            benchRecycler.setAdapter(benchAdapter);
                            tempRecycler.setAdapter(tempAdapter);
                            injuredRecycler.setAdapter(injuredAdapter);
                            disqualifiedRecycler.setAdapter(disqualifiedAdapter);

                            // Section titles are taken by position: index 0 names main, 1 bench, 2
                            // temp, 3 injured and 4 disqualified. The list must hold at least five
                            // entries, or get throws IndexOutOfBoundsException.
                            if(data.getParticipations() != null) {
                                mainLabelText.setText(data.getParticipations().get(0).getName());
                                benchLabelText.setText(data.getParticipations().get(1).getName());
                                tempLabelText.setText(data.getParticipations().get(2).getName());
                                injuredLabelText.setText(data.getParticipations().get(3).getName());
                                disqualifiedLabelText.setText(data.getParticipations().get(4).getName());
                            }

                            // Each section's label appears only when that section has at least one
                            // row, so empty categories show no heading.
                            if(mainDataset.size() > 0) {
                                mainLabel.setVisibility(View.VISIBLE);
                            }

                            if(benchDataset.size() > 0) {
                                benchLabel.setVisibility(View.VISIBLE);
                            }

                            if(tempDataset.size() > 0) {
                                tempLabel.setVisibility(View.VISIBLE);
                            }

                            if(injuredDataset.size() > 0) {
                                injuredLabel.setVisibility(View.VISIBLE);
                            }

                            if(disqualifiedDataset.size() > 0) {
                                disqualifiedLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                // The error body is read as text and passed with the
                                // "get_fixture_formation" key; reading it can throw IOException,
                                // which is only logged.
                                ErrorManager.manageError(mActivity, "get_fixture_formation", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FixtureFormation> call, Throwable t) {
                        dismissProgress();
                        // A transport failure, rather than an error response, reaches ErrorManager
                        // with the flag set and no body or key.
                        ErrorManager.manageError(mActivity, null, true, null);
                    }
                });

        initViews();
    }

    /**
     * Builds all five sections in the same way, always pairing the home list with the away list of
     * the same category.
     */
    private void initLists(FormationPlayers homeFormation, FormationPlayers awayFormation) {
        initDataset(homeFormation.getMainPlayers(), awayFormation.getMainPlayers(), this.mainDataset);
        initDataset(homeFormation.getBenchPlayers(), awayFormation.getBenchPlayers(), this.benchDataset);
        initDataset(homeFormation.getTempPlayers(), awayFormation.getTempPlayers(), this.tempDataset);
        initDataset(homeFormation.getInjuredPlayers(), awayFormation.getInjuredPlayers(), this.injuredDataset);
        initDataset(homeFormation.getDisqualifiedPlayers(), awayFormation.getDisqualifiedPlayers(), this.disqualifiedDataset);
    }

    /**
     * Pairs players by index into rows appended to dataset. The row count equals the longer list's
     * size, and the longer side fills every row while the shorter side fills only its first rows.
     * Example: home 11 and away 9 gives 11 rows, where rows 0 to 8 hold both players and rows 9
     * and 10 hold only home_player. Equal sizes count as home longer, so every row gets both keys,
     * and two empty lists add no rows.
     */
    private void initDataset(List<Player> homePlayers, List<Player> awayPlayers, List<HashMap<String, Player>> dataset) {
        boolean isHomeLonger = homePlayers.size() >= awayPlayers.size();
        List<Player> longerPlayers = isHomeLonger ? homePlayers : awayPlayers;
        List<Player> shorterPlayers = isHomeLonger ? awayPlayers : homePlayers;

        for(int i = 0; i < longerPlayers.size(); i++) {
            HashMap<String, Player> datasetRow = new HashMap<>();
            // The key follows isHomeLonger, so each player stays on their own team's side even
            // when the away list is the longer one.
            datasetRow.put(isHomeLonger ? "home_player" : "away_player", longerPlayers.get(i));

            if(i < shorterPlayers.size()) {
                datasetRow.put(isHomeLonger ? "away_player" : "home_player", shorterPlayers.get(i));
            }

            dataset.add(datasetRow);
        }
    }

    private void sortPlayers() {
        List<Player> tempMainPlayers = new ArrayList<>();
        List<Player> tempBenchPlayers = new ArrayList<>();
        List<Player> tempTempPlayers = new ArrayList<>();
        List<Player> tempInjuredPlayers = new ArrayList<>();
        List<Player> tempDisqualifiedPlayers = new ArrayList<>();

        for (Player player : homePlayers) {
            switch (player.getParticipation().getParticipation_id()) {
                case 2:
                    tempBenchPlayers.add(player);
                    break;

                case 3:
                    tempTempPlayers.add(player);
                    break;

                case 4:
                    tempInjuredPlayers.add(player);
                    break;

                case 5:
                    tempDisqualifiedPlayers.add(player);
                    break;

                default:
                    tempMainPlayers.add(player);
                    break;
            }
        }

        homePlayers.clear();
        homePlayers.addAll(tempMainPlayers);
        homePlayers.addAll(tempBenchPlayers);
        homePlayers.addAll(tempTempPlayers);
        homePlayers.addAll(tempInjuredPlayers);
        homePlayers.addAll(tempDisqualifiedPlayers);

        tempMainPlayers = new ArrayList<>();
        tempBenchPlayers = new ArrayList<>();
        tempTempPlayers = new ArrayList<>();
        tempInjuredPlayers = new ArrayList<>();
        tempDisqualifiedPlayers = new ArrayList<>();

        for (Player player : awayPlayers) {
            switch (player.getParticipation().getParticipation_id()) {
                case 2:
                    tempBenchPlayers.add(player);
                    break;

                case 3:
                    tempTempPlayers.add(player);
                    break;

                case 4:
                    tempInjuredPlayers.add(player);
                    break;

                case 5:
                    tempDisqualifiedPlayers.add(player);
                    break;

                default:
                    tempMainPlayers.add(player);
                    break;
            }
        }

        awayPlayers.clear();
        awayPlayers.addAll(tempMainPlayers);
        awayPlayers.addAll(tempBenchPlayers);
        awayPlayers.addAll(tempTempPlayers);
        awayPlayers.addAll(tempInjuredPlayers);
        awayPlayers.addAll(tempDisqualifiedPlayers);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume, so the timer restarts with current week data after the screen
        // returns. On failure the error is reported and the timer is not started.
        ApiManager.getApiService().getActiveWeek().enqueue(new Callback<Week>() {
            @Override
            public void onResponse(Call<Week> call, Response<Week> response) {
                if(response.isSuccessful()) {
                    activeWeek = response.body();
                    mNextGameWrapper.setWeek(activeWeek);
                    mNextGameWrapper.initTimer();
                }
            }

            @Override
            public void onFailure(Call<Week> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the initTimer call in onResume, which runs again each time the screen comes
        // back.
        mNextGameWrapper.pauseTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the up arrow is consumed as a back press; other items go to the
        // superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initViews() {
        // Toolbar
        toolbar = findViewById(R.id.fixture_details_toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity,
                android.R.color.white));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        mNextGameWrapper = findViewById(R.id.fixture_details_next_game_wrapper);
        homeTeam = findViewById(R.id.fixture_details_home_team);
        homeTeamIcon = findViewById(R.id.fixture_details_home_team_icon);
        awayTeam = findViewById(R.id.fixture_details_away_team);
        awayTeamIcon = findViewById(R.id.fixture_details_away_team_icon);
        mainRecycler = findViewById(R.id.fixture_details_main_recycler);
        benchRecycler = findViewById(R.id.fixture_details_bench_recycler);
        tempRecycler = findViewById(R.id.fixture_details_temp_recycler);
        injuredRecycler = findViewById(R.id.fixture_details_injured_recycler);
        disqualifiedRecycler = findViewById(R.id.fixture_details_disqualified_recycler);
        mainLabel = findViewById(R.id.fixture_details_main_team_label);
        benchLabel = findViewById(R.id.fixture_details_bench_team_label);
        tempLabel = findViewById(R.id.fixture_details_temp_team_label);
        injuredLabel = findViewById(R.id.fixture_details_injured_team_label);
        disqualifiedLabel = findViewById(R.id.fixture_details_disqualified_team_label);
        mainLabelText = findViewById(R.id.fixture_details_main_team_label_text);
        benchLabelText = findViewById(R.id.fixture_details_bench_team_label_text);
        tempLabelText = findViewById(R.id.fixture_details_temp_team_label_text);
        injuredLabelText = findViewById(R.id.fixture_details_injured_team_label_text);
        disqualifiedLabelText = findViewById(R.id.fixture_details_disqualified_team_label_text);

        // Nested scrolling is turned off on all five lists so they move with the enclosing scroll
        // container instead of scrolling on their own.
        mainRecycler.setNestedScrollingEnabled(false);
        benchRecycler.setNestedScrollingEnabled(false);
        tempRecycler.setNestedScrollingEnabled(false);
        injuredRecycler.setNestedScrollingEnabled(false);
        disqualifiedRecycler.setNestedScrollingEnabled(false);

        // Team names come straight from the intent's fixture, so they show before the formation
        // request completes.
        homeTeam.setText(selectedFixture.getHome_team().getName());
        awayTeam.setText(selectedFixture.getAway_team().getName());

        // The logo URL is built from the selected base URL and the team id, and Picasso loads it
        // into the icon asynchronously.
        String homeTeamUrl = Const.SELECTED_BASE_URL + "/api/teams/" + selectedFixture.getHome_team().getTeam_id() + "/logo";
        Picasso.get().load(homeTeamUrl).into(homeTeamIcon);

        String awayTeamUrl = Const.SELECTED_BASE_URL + "/api/teams/" + selectedFixture.getAway_team().getTeam_id() + "/logo";
        Picasso.get().load(awayTeamUrl).into(awayTeamIcon);
    }
}
