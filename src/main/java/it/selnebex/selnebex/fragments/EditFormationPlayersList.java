/*
 * Lets the user choose players of one role for the main team or the bench, using a server-side
 * player search with paging and pull-to-refresh. onCreate reads the role and the current main and
 * bench lists from the arguments and takes the role's limits from Const.SELECTED_FORMATION. It
 * marks the given players with status 1 (main) or 2 (bench) and collects their ids. loadData and
 * search each build a fresh endless-scroll listener and fetch page 0 with the current filters;
 * page 0 replaces the list and the adapter, and later pages are appended. After every page,
 * checkSelectedPlayers marks again the listed players already in the main team or on the bench.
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

import it.selnebex.selnebex.EditFormationPlayers;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.EditPlayFormationPlayersAdapter;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditFormationPlayersList extends Fragment {

    /**
     * Main-team and bench places for this role, set in onCreate from the selected formation and
     * passed to each new adapter after page 0.
     */
    private int MAX_PER_ROLE;
    private int MAX_BENCH;

    /**
     * 2, 3 and 4 select the defender, midfielder and striker limits; any other value selects the
     * goalkeeper limits.
     */
    private int roleId;
    /**
     * Set in onAttach by casting the host, so the fragment only works inside EditFormationPlayers.
     */
    private EditFormationPlayers mActivity;
    private RecyclerView playersRecycler;
    private SwipeRefreshLayout refresh;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private EditPlayFormationPlayersAdapter adapter;
    private List<Player> dataset;
    /**
     * The same list objects go to every adapter and are read again on each request and status
     * check, so anything added to them carries into the next query.
     */
    private ArrayList<Player> mMainTeam;
    private ArrayList<Player> mBench;
    /**
     * Ids of the main and bench players, sent with every query; an empty list is passed as null
     * instead.
     */
    private ArrayList<Integer> selectedPlayersIds;
    private ArrayList<Integer> benchedPlayersIds;

    /**
     * Filters sent with every request; by default prices run from 1 to 40, results sort by "value"
     * descending, and no team filter applies.
     */
    private int priceMin = 1;
    private int priceMax = 40;
    private String selectedName = "";
    private String SORT = "value";
    private String ORDER = "desc";
    private Integer TEAM_ID = null;

    public EditFormationPlayersList() {
        // Required empty public constructor
    }

    /**
     * The lists travel as parcelable arrays in the arguments and are read back in onCreate, so
     * Player must be Parcelable.
     */
    public static EditFormationPlayersList newInstance(int roleId, ArrayList<Player> mainTeam, ArrayList<Player> benchTeam) {
        Bundle args = new Bundle();
        args.putInt("roleId", roleId);
        args.putParcelableArrayList("mainTeam", mainTeam);
        args.putParcelableArrayList("benchTeam", benchTeam);
        EditFormationPlayersList fragment = new EditFormationPlayersList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = ((EditFormationPlayers) getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always sets arguments, so fragments made through it always run this setup.
        if (getArguments() != null) {
            roleId = getArguments().getInt("roleId");
            mMainTeam = getArguments().getParcelableArrayList("mainTeam");
            mBench = getArguments().getParcelableArrayList("benchTeam");

            switch (roleId) {
                case 2:
                    // Const.SELECTED_FORMATION is read here with no null check, so it must be set
                    // before this fragment is created.
                    MAX_PER_ROLE = Const.SELECTED_FORMATION.getDefenders();
                    MAX_BENCH = Const.SELECTED_FORMATION.getBench_defenders();
                    break;
                case 3:
                    MAX_PER_ROLE = Const.SELECTED_FORMATION.getMidfielders();
                    MAX_BENCH = Const.SELECTED_FORMATION.getBench_midfielders();
                    break;
                case 4:
                    MAX_PER_ROLE = Const.SELECTED_FORMATION.getStrikers();
                    MAX_BENCH = Const.SELECTED_FORMATION.getBench_strikers();
                    break;
                default:
                    MAX_PER_ROLE = Const.SELECTED_FORMATION.getGoalkeepers();
                    MAX_BENCH = Const.SELECTED_FORMATION.getBench_goalkeepers();
                    break;
            }

            selectedPlayersIds = new ArrayList<>();
            benchedPlayersIds = new ArrayList<>();
            for (Player player: mMainTeam) {
                // Status 1 marks main-team players and 2 bench players, the same codes
                // checkSelectedPlayers gives to search results.
                player.setStatus(1);
                selectedPlayersIds.add(player.getPlayer_id());
            }
            for (Player player: mBench) {
                player.setStatus(2);
                benchedPlayersIds.add(player.getPlayer_id());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_formation_players_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh = view.findViewById(R.id.edit_players_list_refresh);
        playersRecycler = view.findViewById(R.id.edit_players_list_recycler);

        dataset = new ArrayList<>();
        // This adapter is not attached; the recycler first gets an adapter when page 0 arrives in
        // loadData.
        adapter = new EditPlayFormationPlayersAdapter(mActivity, dataset, mMainTeam, mBench, selectedPlayersIds, benchedPlayersIds, roleId);

        // Refresh calls loadData, so it reruns the search with the filters last stored.
        refresh.setOnRefreshListener(this::loadData);

        loadData();
    }

    /**
     * Each listed player is compared by id with every main and bench player. The bench loop runs
     * second, so a player in both ends with status 2, and a player in neither keeps the status the
     * server sent. It walks the whole list, so earlier pages are marked again after each new page.
     */
    private void checkSelectedPlayers() {
        for (int i = 0; i < dataset.size(); i++) {
            Player player = dataset.get(i);

            for (Player main : mMainTeam) {
                if(main.getPlayer_id() == player.getPlayer_id()) {
                    player.setStatus(1);
                }
            }

            for (Player bench : mBench) {
                if(bench.getPlayer_id() == player.getPlayer_id()) {
                    player.setStatus(2);
                }
            }
        }
    }

    /**
     * Like the setters below, this only stores a filter; nothing is fetched until search or
     * loadData runs.
     */
    public void setSearchQuery(String query) {
        selectedName = query;
    }

    public void setMin(int min) {
        priceMin = min;
    }

    public void setMax(int max) {
        priceMax = max;
    }

    public void setSort(String sort) {
        SORT = sort;
    }

    public void setOrder(String order) {
        ORDER = order;
    }

    public void setTeamId(Integer teamId) { TEAM_ID = teamId; }

    /**
     * Follows the same request flow as loadData, but it does not show the progress indicator
     * first; it still dismisses the indicator when page 0 arrives or fails.
     */
    public void search() {
        // A new listener per query, so its page count starts fresh instead of continuing from the
        // previous query.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) playersRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // The filter fields are read when each page is requested, so a setter called
                // between pages changes later pages of this query.
                ApiManager.getApiService().getPlayers(selectedName, roleId, current_page, priceMin, priceMax, SORT, ORDER, TEAM_ID, selectedPlayersIds.size() > 0 ? selectedPlayersIds : null, benchedPlayersIds.size() > 0 ? benchedPlayersIds : null)
                        .enqueue(new Callback<ListWrapper<Player>>() {
                            @Override
                            public void onResponse(Call<ListWrapper<Player>> call, Response<ListWrapper<Player>> response) {
                                mActivity.dismissProgress();
                                if (response.isSuccessful()) {
                                    int lastPos = dataset.size();
                                    dataset.addAll(response.body().getData());
                                    // New rows are marked before the adapter is told about them,
                                    // so they bind with their main or bench status.
                                    checkSelectedPlayers();
                                    // With 30 players shown and a page of 15, lastPos is 30 and
                                    // the range inserted is 15 rows starting at position 30.
                                    adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                                }
                            }

                            @Override
                            public void onFailure(Call<ListWrapper<Player>> call, Throwable t) {
                                ErrorManager.manageError(mActivity, null, true, null);
                                mActivity.dismissProgress();
                            }
                        });
            }
        };

        // This clears every scroll listener on the recycler, including the previous query's, so
        // only the newest query loads more pages.
        playersRecycler.clearOnScrollListeners();
        playersRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        ApiManager.getApiService().getPlayers(selectedName, roleId, 0, priceMin, priceMax, SORT, ORDER, TEAM_ID, selectedPlayersIds.size() > 0 ? selectedPlayersIds : null, benchedPlayersIds.size() > 0 ? benchedPlayersIds : null)
                .enqueue(new Callback<ListWrapper<Player>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<Player>> call, Response<ListWrapper<Player>> response) {
                        mActivity.dismissProgress();
                        refresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // Page 0 replaces the list outright, and the new adapter gets its role
                            // limits before it is attached.
                            dataset = response.body().getData();
                            checkSelectedPlayers();
                            adapter = new EditPlayFormationPlayersAdapter(mActivity, dataset, mMainTeam, mBench, selectedPlayersIds, benchedPlayersIds, roleId);
                            adapter.setMAX_PER_ROLE(MAX_PER_ROLE);
                            adapter.setMAX_BENCH(MAX_BENCH);
                            playersRecycler.setAdapter(adapter);
                        } else {
                            try {
                                // Reading the error body with string() can throw IOException; that
                                // case is only printed, and no error is shown.
                                ErrorManager.manageError(mActivity, "get_players", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<Player>> call, Throwable t) {
                        // A failed call is reported with no tag and no body, then the progress
                        // indicator and spinner are stopped.
                        ErrorManager.manageError(mActivity, null, true, null);
                        mActivity.dismissProgress();
                        refresh.setRefreshing(false);
                    }
                });
    }

    public void loadData() {
        // Shown before page 0; both outcomes of the page 0 request dismiss it.
        mActivity.showProgress();

        // Each load replaces the scroll listener, so paging restarts with the freshly fetched page
        // 0.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) playersRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // Later pages use the same filters and id lists as page 0, read when each page is
                // requested.
                ApiManager.getApiService().getPlayers(selectedName, roleId, current_page, priceMin, priceMax, SORT, ORDER, TEAM_ID, selectedPlayersIds.size() > 0 ? selectedPlayersIds : null, benchedPlayersIds.size() > 0 ? benchedPlayersIds : null)
                        .enqueue(new Callback<ListWrapper<Player>>() {
                            @Override
                            public void onResponse(Call<ListWrapper<Player>> call, Response<ListWrapper<Player>> response) {
                                // A later page dismisses the indicator even though onLoadMore does
                                // not show it.
                                mActivity.dismissProgress();
                                if (response.isSuccessful()) {
                                    int lastPos = dataset.size();
                                    dataset.addAll(response.body().getData());
                                    // The whole list is checked again, so statuses on earlier
                                    // pages are set again too.
                                    checkSelectedPlayers();
                                    adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                                }
                            }

                            @Override
                            public void onFailure(Call<ListWrapper<Player>> call, Throwable t) {
                                ErrorManager.manageError(mActivity, null, true, null);
                                mActivity.dismissProgress();
                            }
                        });
            }
        };

        playersRecycler.clearOnScrollListeners();
        playersRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        // Only page 0 is requested directly; the scroll listener asks for the pages after it.
        ApiManager.getApiService().getPlayers(selectedName, roleId, 0, priceMin, priceMax, SORT, ORDER, TEAM_ID, selectedPlayersIds.size() > 0 ? selectedPlayersIds : null, benchedPlayersIds.size() > 0 ? benchedPlayersIds : null)
                .enqueue(new Callback<ListWrapper<Player>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<Player>> call, Response<ListWrapper<Player>> response) {
                        mActivity.dismissProgress();
                        refresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // The server's list becomes the dataset, so later pages are appended
                            // to it in place.
                            dataset = response.body().getData();
                            checkSelectedPlayers();
                            adapter = new EditPlayFormationPlayersAdapter(mActivity, dataset, mMainTeam, mBench, selectedPlayersIds, benchedPlayersIds, roleId);
                            adapter.setMAX_PER_ROLE(MAX_PER_ROLE);
                            adapter.setMAX_BENCH(MAX_BENCH);
                            playersRecycler.setAdapter(adapter);
                        } else {
                            try {
                                // The "get_players" tag and the error body are passed on; if
                                // reading the body fails, the exception is only printed.
                                ErrorManager.manageError(mActivity, "get_players", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<Player>> call, Throwable t) {
                        // A network failure resets both indicators, so the spinner never stays on.
                        ErrorManager.manageError(mActivity, null, true, null);
                        mActivity.dismissProgress();
                        refresh.setRefreshing(false);
                    }
                });
    }
}
