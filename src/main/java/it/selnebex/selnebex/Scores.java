/*
 * Shows the played fixtures for one week at a time. On creation it fetches the weeks into a
 * spinner and preselects the last one. Selecting a week, or pulling to refresh, calls
 * loadFixturesForWeek, which replaces the list with the first page. Scrolling near the end appends
 * further pages through the endless scroll listener. selectedWeek, recyclerDataset and
 * recyclerAdapter are shared between these paths, and each path reads the fields at the time it
 * runs.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.PlayedFixturesAdapter;
import it.selnebex.selnebex.adapters.ScoresSpinnerAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Scores extends FActivity {

    /**
     * Null until the weeks arrive and one is selected; every fixture request reads the week id
     * from it.
     */
    private Week selectedWeek;

    private List<Week> spinnerDataset;
    private ScoresSpinnerAdapter spinnerAdapter;
    private PlayedFixturesAdapter recyclerAdapter;
    private List<Fixture> recyclerDataset;

    private Toolbar toolbar;
    private Spinner weekSpinner;
    private SwipeRefreshLayout scoresRefresh;
    private RecyclerView scoresRecycler;
    /**
     * Kept as a field so that loadFixturesForWeek can reset its page counter when the list is
     * replaced.
     */
    private EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);

        //Init views
        this.initViews();

        //Load spinner of weeks
        this.showProgress();
        // On success the placeholder dataset and adapter from initViews are replaced by the
        // server's list.
        ApiManager.getApiService().getWeeks(0).enqueue(new Callback<ListWrapper<Week>>() {
            @Override
            public void onResponse(Call<ListWrapper<Week>> call, Response<ListWrapper<Week>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    spinnerDataset = response.body().getData();
                    spinnerAdapter = new ScoresSpinnerAdapter(mActivity, spinnerDataset);
                    weekSpinner.setAdapter(spinnerAdapter);
                    // Selects the last week in the list; with 5 weeks that is position 4. An empty
                    // list leaves selectedWeek null and loads nothing.
                    if (spinnerDataset.size() > 0) {
                        selectedWeek = spinnerAdapter.getItem(spinnerDataset.size()-1);
                        // The spinner's selection listener then loads that week's fixtures, so no
                        // separate load call is made here.
                        weekSpinner.setSelection(spinnerDataset.size()-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<Week>> call, Throwable t) {
                // A failure leaves the spinner empty with no message.
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Load scores for selected week
     */
    private void loadFixturesForWeek() {
        // Before the weeks arrive, or with none, there is no week to load and a pull just ends.
        if (selectedWeek == null) {
            // Stops a pull-to-refresh indicator that would otherwise keep spinning.
            scoresRefresh.setRefreshing(false);
            return;
        }
        this.showProgress();
        this.scrollListener.setPage(1);
        // Always requests page 0 and replaces both dataset and adapter, so any further pages
        // loaded by scrolling are dropped and paging starts over.
        ApiManager.getApiService().getPlayedFixtures(selectedWeek.getWeek_id(), 0).enqueue(new Callback<ListWrapper<Fixture>>() {
            @Override
            public void onResponse(Call<ListWrapper<Fixture>> call, Response<ListWrapper<Fixture>> response) {
                dismissProgress();
                // Both a pull and a selection end here, so the pull indicator is stopped either
                // way.
                scoresRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // onLoadMore appends to whatever list this field holds, so later pages land in
                    // this new list.
                    recyclerDataset = response.body().getData();
                    recyclerAdapter = new PlayedFixturesAdapter(mActivity, recyclerDataset);
                    scoresRecycler.setAdapter(recyclerAdapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<Fixture>> call, Throwable t) {
                dismissProgress();
                scoresRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Init views on create
     */
    private void initViews() {
        this.toolbar = findViewById(R.id.scores_toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            this.supportInvalidateOptionsMenu();
        }

        this.weekSpinner = findViewById(R.id.scores_week_spinner);
        this.scoresRefresh = findViewById(R.id.scores_refresh);
        this.scoresRecycler = findViewById(R.id.scores_recycler);

        //Set spinner adapter and listener
        this.spinnerDataset = new ArrayList<>();
        this.spinnerAdapter = new ScoresSpinnerAdapter(mActivity, this.spinnerDataset);
        this.weekSpinner.setAdapter(this.spinnerAdapter);
        this.weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinnerAdapter field, so it uses the adapter installed after the weeks
                // response.
                selectedWeek = spinnerAdapter.getItem(i);
                loadFixturesForWeek();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        //Setup swipeRefresh
        this.scoresRefresh.setOnRefreshListener(this::loadFixturesForWeek);

        //Set recycler adapter
        this.recyclerDataset = new ArrayList<>();
        this.recyclerAdapter = new PlayedFixturesAdapter(mActivity, this.recyclerDataset);
        this.scoresRecycler.setAdapter(this.recyclerAdapter);

        //Add infinite scroll event
        this.scoresRecycler.addOnScrollListener(this.scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) this.scoresRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // The pull indicator doubles as the sign that another page is loading; it is
                // cleared on success or failure.
                scoresRefresh.setRefreshing(true);

                ApiManager.getApiService().getPlayedFixtures(selectedWeek.getWeek_id(), current_page).enqueue(new Callback<ListWrapper<Fixture>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<Fixture>> call, Response<ListWrapper<Fixture>> response) {
                        scoresRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // The old size is where new rows start: with 20 rows and 10 new ones,
                            // rows 20 to 29 are announced as inserted.
                            int lastPos = recyclerDataset.size();
                            List<Fixture> newItems = response.body().getData();
                            recyclerDataset.addAll(newItems);
                            recyclerAdapter.notifyItemRangeInserted(lastPos, newItems.size());
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<Fixture>> call, Throwable t) {
                        scoresRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }
}
