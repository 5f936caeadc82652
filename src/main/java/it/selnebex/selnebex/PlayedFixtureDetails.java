/*
 * Shows a played fixture passed in as the "selectedFixture" extra. The header holds both team
 * names, the score and each team's logo, and below it a list sets the two sides' main players side
 * by side. onCreate shows a progress indicator, starts an asynchronous request for the fixture's
 * formation and then fills the header through initViews. When a successful response arrives,
 * initLists and initDataset turn the two player lists into rows in mainDataset, which back the
 * recycler's adapter.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.adapters.PlayedFixtureDetailsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.FixtureFormation;
import it.selnebex.selnebex.data.FixtureFormation.FormationPlayers;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayedFixtureDetails extends FActivity {

    private Toolbar toolbar;

    private TextView homeTeam, scores, awayTeam;
    private ImageView homeTeamIcon, awayTeamIcon;

    private RecyclerView mainRecycler;

    private Fixture selectedFixture;
    private List<Player> homePlayers;
    private List<Player> awayPlayers;
    private List<HashMap<String, Player>> mainDataset;
    private PlayedFixtureDetailsAdapter mainAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_played_fixture_details);

        // The fixture has to be present, because it is used right away for the request and again
        // in initViews for the header.
        selectedFixture = getIntent().getParcelableExtra("selectedFixture");
        homePlayers = new ArrayList<>();
        awayPlayers = new ArrayList<>();

        // Both callbacks dismiss the progress indicator first, so it is hidden whatever the
        // outcome.
        showProgress();
        // Retrofit on Android delivers callbacks on the main thread, so they run only after
        // onCreate returns, by which time initViews has assigned mainRecycler.
        ApiManager.getApiService().getPlayedFixtureFormation(selectedFixture.getFixture_id()).enqueue(new Callback<FixtureFormation>() {
            @Override
            public void onResponse(Call<FixtureFormation> call, Response<FixtureFormation> response) {
                dismissProgress();
                // Only a successful response builds the list. Any other status leaves the recycler
                // without an adapter and shows the server's message.
                if (response.isSuccessful()) {
                    FixtureFormation data = response.body();
                    FormationPlayers homeFormation = data.getHomeFormation();
                    FormationPlayers awayFormation = data.getAwayFormation();

                    // A fresh list is built for each successful response, so rows from an earlier
                    // load are not mixed in.
                    mainDataset = new ArrayList<>();

                    initLists(homeFormation, awayFormation);
                    mainAdapter = new PlayedFixtureDetailsAdapter(mActivity, mainDataset);
                    mainRecycler.setAdapter(mainAdapter);
                } else {
                    try {
                        // Reading the error body can throw IOException; in that case only the
                        // stack trace is printed and no message is shown.
                        ErrorManager.manageError(mActivity, "get_played_fixture_formation", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<FixtureFormation> call, Throwable t) {
                dismissProgress();
                // A failed call has no HTTP response to read, so the flag passed is true and the
                // tag and body are null.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });


        initViews();
    }

    private void initLists(FormationPlayers homeFormation, FormationPlayers awayFormation) {
        // Only the main players of each side become rows.
        initDataset(homeFormation.getMainPlayers(), awayFormation.getMainPlayers(), mainDataset);
    }

    // Pairs home and away players row by row; the longer list decides the row count.
    private void initDataset(List<Player> homePlayers, List<Player> awayPlayers, List<HashMap<String, Player>> dataset) {
        // Ties count as home-longer. With 11 home and 9 away players, 11 rows are built, and rows
        // 9 and 10 hold only "home_player". Two empty lists give no rows.
        boolean isHomeLonger = homePlayers.size() >= awayPlayers.size();
        List<Player> longer = isHomeLonger ? homePlayers : awayPlayers;
        List<Player> shorter = isHomeLonger ? awayPlayers : homePlayers;

        for (int i = 0; i < longer.size(); i++) {
            HashMap<String, Player> row = new HashMap<>();

            row.put(isHomeLonger ? "home_player" : "away_player", longer.get(i));

            // Rows past the end of the shorter list never get this key, so looking it up in such a
            // row returns null.
            if (i < shorter.size()) {
                row.put(isHomeLonger ? "away_player" : "home_player", shorter.get(i));
            }

            dataset.add(row);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void initViews() {
        toolbar = findViewById(R.id.fixture_details_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        homeTeam = findViewById(R.id.fixture_details_home_team);
        homeTeamIcon = findViewById(R.id.fixture_details_home_team_icon);

        scores = findViewById(R.id.fixture_details_scores);

        awayTeam = findViewById(R.id.fixture_details_away_team);
        awayTeamIcon = findViewById(R.id.fixture_details_away_team_icon);

        mainRecycler = findViewById(R.id.fixture_details_main_recycler);
        // Turning nested scrolling off stops the list from passing nested scroll events to a
        // parent.
        mainRecycler.setNestedScrollingEnabled(false);

        homeTeam.setText(selectedFixture.getHome_team().getName());
        awayTeam.setText(selectedFixture.getAway_team().getName());

        // With scores 2 and 1 the text reads "2 : 1"; the default locale decides which digits are
        // used.
        scores.setText(String.format(
                Locale.getDefault(), "%d : %d",
                selectedFixture.getTeam_h_score(),
                selectedFixture.getTeam_a_score()
        ));

        // Each logo comes from the team's own endpoint. A team id of 7 loads SELECTED_BASE_URL
        // followed by "/api/teams/7/logo", which Picasso fetches in the background and puts into
        // the view when it is ready.
        String h_logo_url = Const.SELECTED_BASE_URL + "/api/teams/" + selectedFixture.getHome_team().getTeam_id() + "/logo";
        Picasso.get()
                .load(h_logo_url)
                .into(homeTeamIcon);

        String a_logo_url = Const.SELECTED_BASE_URL + "/api/teams/" + selectedFixture.getAway_team().getTeam_id() + "/logo";
        Picasso.get()
                .load(a_logo_url)
                .into(awayTeamIcon);
    }
}
