/*
 * Shows a league's best users for the active season as a paged list with pull-to-refresh. The
 * league id travels through the fragment arguments from newInstance to onCreate, and onAttach
 * takes the host LeagueDetails for the progress dialog and as the adapter's context. onViewCreated
 * binds the list to an empty adapter, wires refresh and scroll paging, and then calls loadData,
 * which replaces the list with the first page. Pages from the scroll listener are appended to
 * whatever list loadData last installed. loadData resets that listener's page, so it must not run
 * before the listener is assigned.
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

public class LeagueDetailsActiveSeasonBest extends Fragment {

    private int leagueId;

    /**
     * Host activity, cast in onAttach; it gives the progress dialog, the context for the adapter
     * and the target for error reports.
     */
    private LeagueDetails mActivity;

    private SwipeRefreshLayout rankingsRefresh;
    private RecyclerView rankingsRecycler;

    /**
     * The list the adapter shows. loadData swaps in a new list, and the scroll callbacks append to
     * whichever list this field holds when their response arrives.
     */
    private List<DashboardUser> dataset;
    private DashboardBestAdapter adapter;
    /**
     * Kept in a field so that each fresh load in loadData can reset its page counter.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;


    /**
     * Puts the league id in the arguments bundle, which Android keeps when it recreates the
     * fragment; onCreate reads it back.
     */
    public static LeagueDetailsActiveSeasonBest newInstance(int leagueId) {
        LeagueDetailsActiveSeasonBest frag = new LeagueDetailsActiveSeasonBest();
        Bundle args = new Bundle();
        args.putInt("leagueId", leagueId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, leagueId keeps its default of 0.
        if(getArguments() != null) {
            leagueId = getArguments().getInt("leagueId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LeagueDetails, or this cast throws.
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

        // Starts with an empty list so the recycler has an adapter before the first response
        // arrives.
        dataset = new ArrayList<>();
        adapter = new DashboardBestAdapter(mActivity, dataset);

        rankingsRecycler.setAdapter(adapter);

        // Pull-to-refresh reloads from the first page; loadData's callbacks stop the swipe
        // spinner.
        rankingsRefresh.setOnRefreshListener(this::loadData);

        // Relies on the layout giving the recycler a LinearLayoutManager. The field is assigned
        // inside this call, before loadData below uses it.
        rankingsRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) rankingsRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // Shows the swipe spinner while a further page loads; both callbacks hide it
                // again.
                rankingsRefresh.setRefreshing(true);
                ApiManager.getApiService().getLeagueActiveSeasonBest(leagueId, current_page).enqueue(new Callback<ListWrapper<DashboardUser>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                        if(response.isSuccessful()) {
                            // Only the new range is announced: with 20 rows shown and 10 returned,
                            // rows 20 to 29 are reported as inserted and the existing rows are
                            // left alone.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }
                        rankingsRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                        // A failed extra page only stops the spinner; no error is shown and the
                        // list stays as it was.
                        rankingsRefresh.setRefreshing(false);
                    }
                });
            }
        });

        // Runs last, once the scroll listener field is set.
        loadData();
    }

    private void loadData() {
        // The first page comes anew, so paging starts over after it.
        mEndlessRecyclerOnScrollListener.setPage(1);
        // The progress dialog also appears on pull-to-refresh; both callbacks dismiss it.
        mActivity.showProgress();
        // The first page is requested as page 0, while later pages use the number the scroll
        // listener passes.
        ApiManager.getApiService().getLeagueActiveSeasonBest(leagueId, 0).enqueue(new Callback<ListWrapper<DashboardUser>>() {
            @Override
            public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                rankingsRefresh.setRefreshing(false);
                mActivity.dismissProgress();

                if(response.isSuccessful()) {
                    // Replaces the list and the adapter outright, which drops any pages appended
                    // earlier; later appends go to this new list.
                    dataset = response.body().getData();
                    adapter = new DashboardBestAdapter(mActivity, dataset);
                    rankingsRecycler.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                rankingsRefresh.setRefreshing(false);
                mActivity.dismissProgress();

                // Only a failed call reports an error; an unsuccessful response just leaves the
                // current list on screen.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }
}
