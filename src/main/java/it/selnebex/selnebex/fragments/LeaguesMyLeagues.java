/*
 * Lists leagues fetched from the API's getMyLeagues endpoint in a RecyclerView, starting with page
 * 0 and appending later pages. onViewCreated binds the views, creates an empty dataset and calls
 * loadData, which attaches a fresh paging scroll listener and requests the first page;
 * swipe-to-refresh runs loadData again. A successful first-page response replaces both dataset and
 * adapter, while later pages are appended to that same list and announced to the adapter as an
 * inserted range, so appending depends on a first page having arrived. After each first-page
 * response the no_results label is shown or hidden by the dataset size.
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
import android.widget.TextView;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.Leagues;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.MyLeaguesAdapter;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaguesMyLeagues extends Fragment {

    /**
     * Host activity, cast in onAttach and used as the adapter context and for ErrorManager;
     * attaching this fragment to any other activity type throws ClassCastException there.
     */
    private Leagues mActivity;
    private SwipeRefreshLayout leaguesRefresh;
    private RecyclerView leaguesRecycler;
    /**
     * Rebuilt by every loadData call; refreshList only rewinds its page to 1 when one already
     * exists.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * Shared by the first-page and load-more callbacks: replaced wholesale on a successful page 0,
     * appended to for every later page.
     */
    private List<League> dataset;
    private MyLeaguesAdapter adapter;
    private TextView noResults;


    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads it.
     */
    public static LeaguesMyLeagues newInstance() {
        LeaguesMyLeagues frag = new LeaguesMyLeagues();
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
        return inflater.inflate(R.layout.fragment_leagues_my_leagues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leaguesRefresh = view.findViewById(R.id.leagues_my_leagues_refresh);
        leaguesRecycler = view.findViewById(R.id.leagues_my_leagues_recycler);
        noResults = view.findViewById(R.id.no_results);

        // Starting from an empty list means an unsuccessful first response finds size 0 and shows
        // the no_results label instead of meeting a null list.
        dataset = new ArrayList<>();

        // Pulling to refresh reruns all of loadData, so the scroll listener is replaced as well as
        // the first page reloaded.
        leaguesRefresh.setOnRefreshListener(this::loadData);

        loadData();
    }


    /**
     * Refetches page 0 without rebuilding the scroll listener, only setting its page back to 1.
     * The callbacks touch the bound views, so this must be called only after onViewCreated.
     */
    public void refreshList() {
        if (mEndlessRecyclerOnScrollListener != null) {
            mEndlessRecyclerOnScrollListener.setPage(1);
        }
        ApiManager.getApiService().getMyLeagues(0).enqueue(new Callback<ListWrapper<League>>() {
            @Override
            public void onResponse(Call<ListWrapper<League>> call, Response<ListWrapper<League>> response) {
                // The spinner is stopped before the success check so it also stops on error
                // responses.
                leaguesRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // The adapter is rebuilt rather than notified because the list object itself
                    // is replaced by the response's list.
                    dataset = response.body().getData();
                    adapter = new MyLeaguesAdapter(mActivity, dataset);
                    leaguesRecycler.setAdapter(adapter);
                }

                if (dataset.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<League>> call, Throwable t) {
                leaguesRefresh.setRefreshing(false);
                // A network failure leaves dataset, adapter and the no_results label as they were.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });

    }

    /**
     * Installs a new paging listener when the recycler is bound, then requests the first page;
     * later pages are only appended once that first response has set dataset and adapter.
     */
    private void loadData() {
        if (leaguesRecycler != null) {
            // The cast requires the recycler's layout manager to be a LinearLayoutManager.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) leaguesRecycler.getLayoutManager()
            ) {
                @Override
                public void onLoadMore(int current_page) {
                    // The page number comes from the listener; page 0 is requested separately at
                    // the end of loadData.
                    ApiManager.getApiService().getMyLeagues(current_page).enqueue(new Callback<ListWrapper<League>>() {
                        @Override
                        public void onResponse(Call<ListWrapper<League>> call, Response<ListWrapper<League>> response) {
                            if (response.isSuccessful()) {
                                // Example: with 20 leagues shown and 10 returned, lastPos is 20
                                // and rows 20 to 29 are announced as inserted, so the existing
                                // rows are not rebound.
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
            // Clearing first leaves a single paging listener, since each call builds a new one.
            leaguesRecycler.clearOnScrollListeners();
            leaguesRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }

        // Same first-page handling as refreshList: stop the spinner, replace list and adapter on
        // success, then set the label.
        ApiManager.getApiService().getMyLeagues(0).enqueue(new Callback<ListWrapper<League>>() {
            @Override
            public void onResponse(Call<ListWrapper<League>> call, Response<ListWrapper<League>> response) {
                leaguesRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    dataset = response.body().getData();
                    adapter = new MyLeaguesAdapter(mActivity, dataset);
                    leaguesRecycler.setAdapter(adapter);
                }
                if (dataset.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<League>> call, Throwable t) {
                leaguesRefresh.setRefreshing(false);
                ErrorManager.manageError(mActivity, null, true, null);

            }
        });

    }
}
