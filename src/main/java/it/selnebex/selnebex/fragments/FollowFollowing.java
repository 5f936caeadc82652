/*
 * Lists users from the API's getMeFollowing call in a swipe-to-refresh RecyclerView hosted by a
 * Follow activity, which also shows and hides progress. onViewCreated installs an empty adapter
 * and wires pull-to-refresh to search(). It also adds a scroll listener whose onLoadMore appends
 * later pages, then runs search() for the first page. search() replaces both the dataset and the
 * adapter fields, and onLoadMore appends to whatever those fields hold at that moment. Failed
 * responses and network failures go to ErrorManager and also stop the progress and refresh
 * indicators.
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

import it.selnebex.selnebex.Follow;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.FollowAdapter;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFollowing extends Fragment {

    /**
     * Assigned in onAttach and used by the adapter, the progress calls and error reporting.
     */
    private Follow mActivity;
    private SwipeRefreshLayout followingRefresh;
    private TextView noResults;
    private RecyclerView followingRecycler;
    /**
     * Replaced by each search() response and extended in place by each load-more, so it must
     * always be the same list the current adapter was built on.
     */
    private List<User> dataset;
    /**
     * Kept as a field so search() can reset its page count; it must be assigned before search()
     * first runs.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private FollowAdapter adapter;



    public FollowFollowing() {
        // Required empty public constructor
    }

    public static FollowFollowing newInstance() {
        FollowFollowing frag = new FollowFollowing();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Follow activity, otherwise this cast throws ClassCastException.
        mActivity = (Follow) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_following, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        followingRefresh = view.findViewById(R.id.following_refresh);
        noResults = view.findViewById(R.id.following_no_results);
        followingRecycler = view.findViewById(R.id.following_recycler);

        // Starts empty so the recycler already has an adapter before the first response arrives.
        dataset = new ArrayList<>();
        adapter = new FollowAdapter(mActivity, dataset);
        followingRecycler.setAdapter(adapter);
        followingRefresh.setOnRefreshListener(this::search);
        // The layout must give the recycler a LinearLayoutManager, or this cast throws
        // ClassCastException.
        followingRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) followingRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                ApiManager.getApiService().getMeFollowing(current_page).enqueue(new Callback<ListWrapper<User>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                        mActivity.dismissProgress();
                        followingRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // The old size is where the new rows begin: with 20 users shown and 10
                            // received, positions 20 to 29 are announced as inserted.
                            int lastPos = dataset.size();
                            List<User> newItems = response.body().getData();
                            // Appends to the list the current adapter holds, so a notify call is
                            // enough and no new adapter is needed.
                            dataset.addAll(newItems);
                            adapter.notifyItemRangeInserted(lastPos, newItems.size());
                        } else {
                            try {
                                ErrorManager.manageError(mActivity, "get_me_following", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                        ErrorManager.manageError(mActivity, null, true, null);
                        mActivity.dismissProgress();
                        followingRefresh.setRefreshing(false);
                    }
                });
            }
        });
        // Called last because search() uses mEndlessRecyclerOnScrollListener, which is only set on
        // the line above.
        search();
    }

    private void search() {
        // The first page comes anew, so paging starts over after it.
        mEndlessRecyclerOnScrollListener.setPage(1);
        mActivity.showProgress();
        ApiManager.getApiService().getMeFollowing(0).enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                mActivity.dismissProgress();
                followingRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // The list from the response replaces the old one, and a fresh adapter is
                    // built on it, so later pages from onLoadMore are appended to this new list.
                    dataset = response.body().getData();
                    adapter = new FollowAdapter(mActivity, dataset);
                    followingRecycler.setAdapter(adapter);
                    // The empty-state text is set only here; pages added by load-more never change
                    // it.
                    if (dataset.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        ErrorManager.manageError(mActivity, "get_me_following", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
                mActivity.dismissProgress();
                followingRefresh.setRefreshing(false);
            }
        });
    }
}
