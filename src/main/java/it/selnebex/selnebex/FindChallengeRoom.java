/*
 * Searches challenge rooms by a text query and shows the results in a list that loads further
 * pages as the user scrolls. onCreate binds the views in initViews and then runs search once, so
 * the scroll listener exists before search touches it. search stores the trimmed query, fetches
 * page 0, and replaces both the dataset and the adapter. The scroll listener's onLoadMore reuses
 * the stored query and appends each later page to that same dataset. A search triggered by the
 * button, the keyboard search key or pull-to-refresh all take the same search path.
 */
package it.selnebex.selnebex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.ChallengeRoomsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindChallengeRoom extends FActivity {

    private Toolbar toolbar;

    private EditText searchField;
    /**
     * Kept apart from the field text so later pages fetched by onLoadMore belong to the last
     * submitted search, even if the user has since edited the field.
     */
    private String query;
    private ImageView submitSearch;

    private SwipeRefreshLayout refresh;

    private TextView noResults;

    private RecyclerView recycler;

    private ChallengeRoomsAdapter adapter;

    /**
     * Set by each successful search and then grown in place by onLoadMore; the adapter built in
     * search is given this same list.
     */
    private List<ChallengeRoom> dataset;

    private EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_challenge_room);

        initViews();

        // Runs a first search as soon as the screen opens, using whatever the field holds,
        // trimmed.
        search();
    }

    public void initViews() {
        // Toolbar
        toolbar = findViewById(R.id.find_challenge_toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity,
                android.R.color.white));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        searchField = findViewById(R.id.find_challenge_input_field);
        submitSearch = findViewById(R.id.find_challenge_search_btn);
        refresh = findViewById(R.id.find_challenge_refresh);
        noResults = findViewById(R.id.find_challenge_no_result);
        recycler = findViewById(R.id.find_challenge_recycler);

        // Pull-to-refresh reruns the current field text; both search callbacks clear the
        // refreshing spinner.
        refresh.setOnRefreshListener(this::search);

        submitSearch.setOnClickListener((View v) -> {
            search();
        });

        // Only the keyboard's search action is handled. It hides the keyboard and routes through
        // the button click so it follows the same path as a tap. Any other action returns false
        // and keeps its default behaviour.
        searchField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                submitSearch.performClick();
                handled = true;
            }
            return handled;
        });

        // The listener is stored in a field as it is created because search calls setPage on it;
        // initViews must therefore run before the first search. The cast requires the recycler's
        // layout manager to be a LinearLayoutManager.
        recycler.addOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager)recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                showProgress();
                ApiManager.getApiService().findRooms(query, current_page)
                        .enqueue(new Callback<ListWrapper<ChallengeRoom>>() {
                            @Override
                            public void onResponse(Call<ListWrapper<ChallengeRoom>> call, Response<ListWrapper<ChallengeRoom>> response) {
                                if(response.isSuccessful()) {
                                    // Size is taken before appending so only the new rows are
                                    // announced: with 20 rows and 10 arriving, rows 20 to 29 are
                                    // reported as inserted.
                                    int lastPos = dataset.size();
                                    dataset.addAll(response.body().getData());
                                    adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                                }

                                // Recomputed after every page, so the empty message shows only
                                // while the whole list is still empty.
                                if(dataset.size() == 0) {
                                    // No Results
                                    noResults.setVisibility(View.VISIBLE);
                                } else {
                                    noResults.setVisibility(View.GONE);
                                }

                                dismissProgress();
                            }

                            @Override
                            public void onFailure(Call<ListWrapper<ChallengeRoom>> call, Throwable t) {
                                // A failed page only hides progress; rows already loaded stay on
                                // screen.
                                dismissProgress();
                            }
                        });
            }
        });
    }

    private void search() {
        query = searchField.getText().toString().trim();
        // Resets the listener's page counter so paging restarts for the new query, whose first
        // page is fetched here with index 0.
        scrollListener.setPage(1);

        mActivity.showProgress();
        ApiManager.getApiService().findRooms(query, 0)
                .enqueue(new Callback<ListWrapper<ChallengeRoom>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<ChallengeRoom>> call, Response<ListWrapper<ChallengeRoom>> response) {

                        if(response.isSuccessful()) {
                            // A new search replaces the list and builds a new adapter instead of
                            // appending, so earlier results and pages are dropped.
                            dataset = response.body().getData();

                            adapter = new ChallengeRoomsAdapter(mActivity, dataset, true);
                            recycler.setAdapter(adapter);
                        }

                        // The null check covers an unsuccessful first search, when no dataset has
                        // been set yet. After an unsuccessful later search, the previous results
                        // stay and decide the message.
                        if(dataset == null || dataset.size() == 0) {
                            // No Results
                            noResults.setVisibility(View.VISIBLE);
                        } else {
                            noResults.setVisibility(View.GONE);
                        }

                        // Clears the swipe spinner whether or not pull-to-refresh started this
                        // search.
                        refresh.setRefreshing(false);
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<ChallengeRoom>> call, Throwable t) {
                        refresh.setRefreshing(false);
                        dismissProgress();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the toolbar's up arrow is consumed as a back press.
        boolean result = true;

        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
