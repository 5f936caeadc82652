/*
 * Shows a league's best users of the last week in a paged, pull-to-refresh list. newInstance
 * stores the league id in the arguments and onCreate reads it back; the host activity, a
 * LeagueDetails, supplies the progress dialog and the adapter context. onViewCreated sets up an
 * empty adapter, pull-to-refresh and an endless-scroll listener, then runs loadData for the first
 * page. loadData resets the listener's page, replaces the list and the adapter, and leaves later
 * scroll responses to append to that new list.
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

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.LeagueDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.DashboardBestAdapter;
import it.selnebex.selnebex.data.DashboardUser;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeagueDetailsLastWeekBest extends Fragment {

    /**
     * Stays 0 if the fragment was built without arguments.
     */
    private int leagueId;

    /**
     * Set in onAttach and used for the progress dialog, error reports and the adapter context.
     */
    private LeagueDetails mActivity;

    private SwipeRefreshLayout rankingsRefresh;
    private RecyclerView rankingsRecycler;

    /**
     * Replaced by each loadData response; scroll responses append to whichever list is current
     * when they arrive.
     */
    private List<DashboardUser> dataset;
    private DashboardBestAdapter adapter;
    /**
     * Kept so loadData can restart paging on every full reload.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;


    /**
     * The id is kept in the arguments bundle because Android restores arguments when it recreates
     * the fragment.
     */
    public static LeagueDetailsLastWeekBest newInstance(int leagueId) {
        LeagueDetailsLastWeekBest frag = new LeagueDetailsLastWeekBest();
        Bundle args = new Bundle();
        args.putInt("leagueId", leagueId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            leagueId = getArguments().getInt("leagueId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with a ClassCastException unless the host is a LeagueDetails.
        mActivity = (LeagueDetails) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league_details_rankings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        rankingsRefresh = view.findViewById(R.id.league_details_rankings_refresh);
        rankingsRecycler = view.findViewById(R.id.league_details_rankings_recycler);

        // An empty starting list lets the recycler have an adapter before any data arrives.
        dataset = new ArrayList<>();
        adapter = new DashboardBestAdapter(mActivity, dataset);

        rankingsRecycler.setAdapter(adapter);

        // A swipe triggers a full reload from the first page.
        rankingsRefresh.setOnRefreshListener(this::loadData);

        // The cast assumes the layout sets a LinearLayoutManager. The field gets its value here,
        // before loadData at the end of this method needs it.
        rankingsRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) rankingsRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // Spinner shown for the extra page; it is cleared whether the call succeeds or
                // fails.
                rankingsRefresh.setRefreshing(true);
                ApiManager.getApiService().getLeagueLastWeekBest(leagueId, current_page).enqueue(new Callback<ListWrapper<DashboardUser>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                        if(response.isSuccessful()) {
                            // Appends after the current rows: with 15 shown and 5 returned,
                            // positions 15 to 19 are reported as inserted.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }
                        rankingsRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                        // A failed page is dropped quietly; the spinner stops and nothing else
                        // changes.
                        rankingsRefresh.setRefreshing(false);
                    }
                });
            }
        });

        // Must stay after the listener assignment above, because loadData calls setPage on it.
        loadData();
    }

    private void loadData() {
        // The first page comes anew, so paging starts over after it.
        mEndlessRecyclerOnScrollListener.setPage(1);
        // Shown for every reload, swipes included; each callback dismisses it.
        mActivity.showProgress();
        // Page 0 is the first page here; scroll loads use the page number the listener supplies.
        ApiManager.getApiService().getLeagueLastWeekBest(leagueId, 0).enqueue(new Callback<ListWrapper<DashboardUser>>() {
            @Override
            public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                rankingsRefresh.setRefreshing(false);
                mActivity.dismissProgress();

                if(response.isSuccessful()) {
                    // The list and the adapter are swapped rather than updated, so previously
                    // appended pages disappear until scrolled in again.
                    dataset = response.body().getData();
                    adapter = new DashboardBestAdapter(mActivity, dataset);
                    rankingsRecycler.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                rankingsRefresh.setRefreshing(false);
                mActivity.dismissProgress();

                // Errors are reported only for failed calls, not for unsuccessful responses.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }
}
