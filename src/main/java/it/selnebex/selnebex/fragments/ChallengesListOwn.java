/*
 * Shows the user's challenge rooms in a paged, pull-to-refresh list. loadChallengeRooms fetches
 * page 0, then replaces the list and the adapter. Later pages come from an endless-scroll listener
 * whose onLoadMore appends each page to whatever list the dataset field holds at that moment.
 * Swipe-to-refresh runs loadChallengeRooms again, and it first resets the listener's page so
 * scrolling resumes from page 1. The host's progress indicator is shown before the first load and
 * before each extra page, and it is dismissed when that request succeeds or fails.
 */
package it.selnebex.selnebex.fragments;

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

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.ChallengeRoomsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengesListOwn extends Fragment {

    /**
     * Cast from getActivity in onCreate, so the host must be an FActivity.
     */
    private FActivity mActivity;
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private ChallengeRoomsAdapter adapter;
    private List<ChallengeRoom> dataset;
    /**
     * Kept in a field because loadChallengeRooms resets its page; it is created in onViewCreated,
     * so loadChallengeRooms must not run before that.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    public ChallengesListOwn() {
        // Required empty public constructor
    }

    public static ChallengesListOwn newInstance() {
        Bundle args = new Bundle();

        ChallengesListOwn fragment = new ChallengesListOwn();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((FActivity) getActivity());
        if (getArguments() != null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenges_list_own, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh = view.findViewById(R.id.challenges_own_refresh);
        recycler = view.findViewById(R.id.challenges_own_recycler);

        refresh.setOnRefreshListener(this::loadChallengeRooms);

        dataset = new ArrayList<>();
        // An empty adapter keeps the recycler valid until page 0 arrives and loadChallengeRooms
        // replaces it.
        adapter = new ChallengeRoomsAdapter(mActivity, dataset, false);
        recycler.setAdapter(adapter);

        // The cast needs a LinearLayoutManager already in place on the recycler; this code never
        // sets one, so it must come with the inflated layout.
        recycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                mActivity.showProgress();
                ApiManager.getApiService().getChallengeRooms(current_page).enqueue(new Callback<ListWrapper<ChallengeRoom>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<ChallengeRoom>> call, Response<ListWrapper<ChallengeRoom>> response) {
                        if (response.isSuccessful()) {
                            // The old size and the added count locate the new rows: 20 rooms plus
                            // a page of 10 give lastPos 20 and a count of 10.
                            int lastPos = dataset.size();
                            // dataset and adapter are read when the page arrives, so after a
                            // refresh the page lands in the list the newest adapter was built on.
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }

                        mActivity.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<ChallengeRoom>> call, Throwable t) {
                        mActivity.dismissProgress();
                    }
                });
            }
        });

        mActivity.showProgress();
        loadChallengeRooms();
    }

    public void loadChallengeRooms() {
        // The first page comes anew, so paging starts over after it.
        mEndlessRecyclerOnScrollListener.setPage(1);
        dataset = new ArrayList<>();

        ApiManager.getApiService().getChallengeRooms(0).enqueue(new Callback<ListWrapper<ChallengeRoom>>() {
            @Override
            public void onResponse(Call<ListWrapper<ChallengeRoom>> call, Response<ListWrapper<ChallengeRoom>> response) {
                // On a non-success response the recycler keeps its previous adapter; only the
                // spinners stop.
                if(response.isSuccessful()) {

                    // The response's own list is adopted, so later pages are appended to that same
                    // list object.
                    dataset = response.body().getData();

                    adapter = new ChallengeRoomsAdapter(mActivity, dataset, false);
                    recycler.setAdapter(adapter);

                }
                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }

            @Override
            public void onFailure(Call<ListWrapper<ChallengeRoom>> call, Throwable t) {
                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }
        });
    }
}
