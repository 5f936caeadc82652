/*
 * Lists the members of a league, page by page, with pull-to-refresh. The league id and an admin
 * flag come through the fragment arguments and are handed to each LeagueUsersAdapter built here.
 * onViewCreated installs an empty adapter, pull-to-refresh and an endless-scroll listener, then
 * calls loadUsers, which resets that listener's page and replaces the list with the first page.
 * Further pages are appended to the current list. Unlike the rankings lists, scroll loads show no
 * spinner, and their failures are reported through ErrorManager.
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
import it.selnebex.selnebex.adapters.LeagueUsersAdapter;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeagueDetailsUsers extends Fragment {

    /**
     * Both values stay at their defaults, 0 and false, when no arguments were given.
     */
    private int leagueId;
    /**
     * Passed to every adapter instance, including those rebuilt by loadUsers.
     */
    private boolean isAdmin;

    private LeagueDetails mActivity;

    private SwipeRefreshLayout usersRefresh;
    private RecyclerView usersRecycler;

    /**
     * Replaced on every loadUsers response; scroll responses append to whichever list this field
     * holds when they arrive.
     */
    private List<User> dataset;
    private LeagueUsersAdapter adapter;
    /**
     * Stored so loadUsers can reset paging on each full reload.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    

    /**
     * Saves the id and the admin flag in the arguments bundle, which Android restores when it
     * recreates the fragment.
     */
    public static LeagueDetailsUsers newInstance(int leagueId, boolean admin) {
        LeagueDetailsUsers frag = new LeagueDetailsUsers();
        Bundle args = new Bundle();
        args.putInt("leagueId", leagueId);
        args.putBoolean("isAdmin", admin);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            leagueId = getArguments().getInt("leagueId");
            isAdmin = getArguments().getBoolean("isAdmin");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to be a LeagueDetails, or this cast throws.
        mActivity = (LeagueDetails) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league_details_users, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        usersRefresh = view.findViewById(R.id.league_details_users_refresh);
        usersRecycler = view.findViewById(R.id.league_details_users_recycler);

        // An empty first list gives the recycler an adapter before the first response.
        dataset = new ArrayList<>();
        adapter = new LeagueUsersAdapter(mActivity, dataset, leagueId, isAdmin);

        usersRecycler.setAdapter(adapter);

        // A swipe reloads from the first page; loadUsers' callbacks stop the spinner.
        usersRefresh.setOnRefreshListener(this::loadUsers);

        // Needs the layout to give the recycler a LinearLayoutManager. The field is assigned here
        // so that loadUsers, called below, can reset the page.
        usersRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) usersRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // No spinner is shown for further pages in this list.
                ApiManager.getApiService().getLeagueUsers(leagueId, current_page).enqueue(new Callback<ListWrapper<User>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                        if(response.isSuccessful()) {
                            // Appends and reports only the new rows: with 30 members shown and 10
                            // returned, positions 30 to 39 are inserted.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                        // Unlike the first load, a failed extra page here is reported as an error.
                        ErrorManager.manageError(mActivity, null, true, null);
                    }
                });
            }
        });

        // Stays after the listener assignment, since loadUsers calls setPage on it.
        loadUsers();
    }

    private void loadUsers() {
        // The first page comes anew, so paging starts over after it.
        mEndlessRecyclerOnScrollListener.setPage(1);
        // The progress dialog appears on every reload, including swipes, and each callback
        // dismisses it.
        mActivity.showProgress();
        // Page 0 is the first page; later pages use the listener's page number.
        ApiManager.getApiService().getLeagueUsers(leagueId, 0).enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                mActivity.dismissProgress();
                usersRefresh.setRefreshing(false);

                if(response.isSuccessful()) {
                    // Swapping the list and the adapter discards any pages appended before; later
                    // appends target this new list.
                    dataset = response.body().getData();
                    adapter = new LeagueUsersAdapter(mActivity, dataset, leagueId, isAdmin);
                    usersRecycler.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                usersRefresh.setRefreshing(false);
                // Only a failed call reports an error; an unsuccessful response leaves the old
                // list with no message.
                ErrorManager.manageError(mActivity, null, true, null);
                mActivity.dismissProgress();
            }
        });
    }
}
