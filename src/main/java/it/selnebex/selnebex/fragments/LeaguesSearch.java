/*
 * Searches leagues by name through the API's getLeagues endpoint and lists the results in a
 * RecyclerView, appending pages after 0 while scrolling. NAME holds the query; it changes only
 * when the search button is clicked, directly or through the keyboard's search action, and
 * loadLeagues reads it for the first page and for every later page. The initial load and
 * swipe-to-refresh call loadLeagues with the current NAME, so they repeat the last submitted
 * search, at first with an empty name. Page 0 replaces dataset and the adapter, and later pages
 * append to that list.
 */
package it.selnebex.selnebex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.Leagues;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.SearchLeaguesAdapter;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaguesSearch extends Fragment {

    private Leagues mActivity;
    private SwipeRefreshLayout searchRefresh;
    private RecyclerView searchRecycler;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private List<League> dataset;
    private SearchLeaguesAdapter adapter;
    private TextView noResults;
    private EditText inputField;
    private ImageView submit;

    /**
     * Last submitted query; starting empty, the first load in onViewCreated sends an empty name.
     */
    private String NAME = "";


    public static LeaguesSearch newInstance() {
        LeaguesSearch frag = new LeaguesSearch();
        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Leagues) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leagues_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchRefresh = view.findViewById(R.id.leagues_search_refresh);
        searchRecycler = view.findViewById(R.id.leagues_search_recycler);
        noResults = view.findViewById(R.id.no_results);
        inputField = view.findViewById(R.id.leagues_search_input_field);
        submit = view.findViewById(R.id.leagues_search_btn);

        // An empty list lets an unsuccessful first response show the no_results label instead of
        // meeting a null list.
        dataset = new ArrayList<>();

        searchRefresh.setOnRefreshListener(this::loadLeagues);
        // The field is read only here, so text typed but not submitted does not affect refreshes
        // or paging.
        submit.setOnClickListener(v -> {
            NAME = inputField.getText().toString();
            loadLeagues();
        });

        // The keyboard's search key hides the soft keyboard and reuses the button's click path;
        // returning true consumes the action, while other actions fall through to default
        // handling.
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submit.performClick();
                return true;
            }
            return false;
        });

        loadLeagues();
    }


    /**
     * Public entry for every search: rebuilds the paging listener when the recycler is bound, then
     * requests page 0 for the current NAME.
     */
    public void loadLeagues() {
        if (searchRecycler != null) {
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) searchRecycler.getLayoutManager()
            ) {
                @Override
                public void onLoadMore(int current_page) {
                    // NAME is read each time a page is requested, so later pages follow the query
                    // that was current at that moment.
                    ApiManager.getApiService().getLeagues(NAME, current_page).enqueue(new Callback<ListWrapper<League>>() {
                        @Override
                        public void onResponse(Call<ListWrapper<League>> call, Response<ListWrapper<League>> response) {
                            if (response.isSuccessful()) {
                                // Example: with 15 results shown and 15 more returned, lastPos is
                                // 15 and rows 15 to 29 are announced as inserted.
                                int lastPos = dataset.size();
                                List<League> newItems = response.body().getData();
                                dataset.addAll(newItems);
                                adapter.notifyItemRangeInserted(lastPos, newItems.size());
                            }
                        }

                        @Override
                        public void onFailure(Call<ListWrapper<League>> call, Throwable t) {
                            ErrorManager.manageError(mActivity, null, true, null);

                        }
                    });
                }
            };
            // Clearing first keeps a single paging listener across repeated searches.
            searchRecycler.clearOnScrollListeners();
            searchRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }

        ApiManager.getApiService().getLeagues(NAME, 0).enqueue(new Callback<ListWrapper<League>>() {
            @Override
            public void onResponse(Call<ListWrapper<League>> call, Response<ListWrapper<League>> response) {
                if (response.isSuccessful()) {
                    dataset = response.body().getData();
                    adapter = new SearchLeaguesAdapter(mActivity, dataset);
                    searchRecycler.setAdapter(adapter);
                }
                // An unsuccessful response keeps the previous results, and the label follows their
                // size.
                if (dataset.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                // Stopped on both outcomes, after the list and label are updated.
                searchRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ListWrapper<League>> call, Throwable t) {
                // A network failure leaves the previous results and label untouched.
                ErrorManager.manageError(mActivity, null, true, null);
                searchRefresh.setRefreshing(false);

            }
        });

    }
}
