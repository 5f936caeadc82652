/*
 * Shows league join requests or invites, chosen by a type number, in a paged list with
 * pull-to-refresh and an empty-state text. newInstance stores the type in the arguments, onCreate
 * reads it, and onAttach takes the host LeagueRequests for the progress dialog and strings.
 * onViewCreated shows the progress dialog and calls loadData before it creates the scroll
 * listener, so loadData must tolerate a null listener. loadData replaces the list and updates the
 * empty-state text, while scroll loads append to the current list. A type of 0 selects requests
 * and any other value selects invites.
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

import it.selnebex.selnebex.LeagueRequests;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.LRequestsAdapter;
import it.selnebex.selnebex.data.LRequest;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeagueRequestsFragment extends Fragment {

    /**
     * The host activity; it supplies the progress dialog, the strings and the adapter context.
     */
    private LeagueRequests mActivity;

    /**
     * 0 means requests and any other value means invites; it stays 0 without arguments.
     */
    private int TYPE;

    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    /**
     * Empty-state message; only loadData changes its text and visibility.
     */
    private TextView noResults;

    /**
     * Replaced by loadData responses; scroll responses append to whichever list is current when
     * they arrive.
     */
    private List<LRequest> dataset;
    private LRequestsAdapter adapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;


    /**
     * The type goes in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static LeagueRequestsFragment newInstance(int type) {
        LeagueRequestsFragment frag = new LeagueRequestsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LeagueRequests, or this cast throws.
        mActivity = (LeagueRequests) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            TYPE = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh = view.findViewById(R.id.requests_refresh);
        recycler = view.findViewById(R.id.requests_recycler);
        noResults = view.findViewById(R.id.no_results);
        
        // An empty first list gives the recycler an adapter before data arrives.
        dataset = new ArrayList<>();
        adapter = new LRequestsAdapter(mActivity, dataset, TYPE);

        recycler.setAdapter(adapter);

        // Swipe reloads use only the swipe spinner, since the progress dialog is shown just once,
        // below.
        refresh.setOnRefreshListener(this::loadData);

        // The dialog is raised here and not in loadData, so it appears only for the first load;
        // every callback still dismisses it.
        mActivity.showProgress();
        // Runs before the scroll listener exists, which is why loadData checks it for null.
        loadData();

        // Relies on the layout setting a LinearLayoutManager on the recycler.
        recycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {

                Call<ListWrapper<LRequest>> call;

                // The same type test as loadData, with the page number coming from the listener.
                if(TYPE == 0){
                    // requests
                    call = ApiManager.getApiService().getLeagueRequests(current_page);
                }
                else {
                    // invites
                    call = ApiManager.getApiService().getLeagueInvites(current_page);
                }

                call.enqueue(new Callback<ListWrapper<LRequest>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<LRequest>> call, Response<ListWrapper<LRequest>> response) {

                        if(response.isSuccessful()) {
                            // Only the new rows are reported: with 10 shown and 10 more returned,
                            // positions 10 to 19 are inserted. The empty-state text is not updated
                            // here.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }
                        refresh.setRefreshing(false);
                        // Dismissing after a scroll load is harmless even when no dialog is
                        // showing, as long as the host's dismissProgress allows that.
                        mActivity.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<LRequest>> call, Throwable t) {
                        // A failed page stops the indicators without an error message.
                        refresh.setRefreshing(false);
                        mActivity.dismissProgress();
                    }
                });
            }
        });
    }

    private void loadData() {
        // The first page comes anew, so paging starts over after it. The first load runs before
        // the listener exists.
        if (mEndlessRecyclerOnScrollListener != null) mEndlessRecyclerOnScrollListener.setPage(1);

        Call<ListWrapper<LRequest>> call;

        // Page 0 is the first page for both requests and invites.
        if(TYPE == 0){
            // requests
            call = ApiManager.getApiService().getLeagueRequests(0);
        }
        else {
            // invites
            call = ApiManager.getApiService().getLeagueInvites(0);
        }

        call.enqueue(new Callback<ListWrapper<LRequest>>() {
            @Override
            public void onResponse(Call<ListWrapper<LRequest>> call, Response<ListWrapper<LRequest>> response) {

                if(response.isSuccessful()) {
                    // Swaps the list and the adapter, dropping earlier appended pages; later
                    // appends go to this new list.
                    dataset = response.body().getData();
                    adapter = new LRequestsAdapter(mActivity, dataset, TYPE);
                    recycler.setAdapter(adapter);
                }

                // Checked even after an unsuccessful response, and then applies to the old list:
                // if a first load ends with an error status, the starting empty list makes the
                // no-results text appear.
                if(dataset.size() == 0) {
                    if(TYPE == 0) {
                        // The message matches the type: requests for 0, invites for anything else.
                        noResults.setText(mActivity.getString(R.string.leagues_no_results_requests));
                    }
                    else {
                        noResults.setText(mActivity.getString(R.string.leagues_no_results_invites));
                    }
                    noResults.setVisibility(View.VISIBLE);
                }
                else {
                    noResults.setVisibility(View.GONE);
                }

                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }

            @Override
            public void onFailure(Call<ListWrapper<LRequest>> call, Throwable t) {
                // A failed call leaves the list and the empty-state text as they were and shows no
                // error.
                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }
        });
    }
}
