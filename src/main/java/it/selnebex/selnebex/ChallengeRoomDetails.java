/*
 * onCreate draws the header from the room passed in, then loadData fetches fresh details using the
 * stored password. Only a successful details answer goes on to loadMembers. loadMembers replaces
 * the member list with page 0 and resets the scroll listener's page count; later pages are
 * appended to that same list as it scrolls. The join button is rechecked after every member load.
 * A successful join redraws the header and reloads the members the same way. Pull-to-refresh runs
 * the whole loadData chain again.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.FollowAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A challenge room ("selected_room"): its data and its members, further pages loading as the list
 * scrolls. A private room the user is not in can be joined with its password.
 */
public class ChallengeRoomDetails extends FActivity {

    /**
     * Replaced by each successful details or join answer; showRoom and every member request read
     * it.
     */
    private ChallengeRoom room;
    /**
     * The password the user typed for the room, as handed over; null when none was asked.
     */
    private String password;

    private Toolbar toolbar;
    private TextView name, size, fee, week, state;
    private Button join;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;

    /**
     * adapter and dataset must stay paired. onLoadMore appends to dataset and notifies adapter,
     * and loadMembers replaces both together.
     */
    private FollowAdapter adapter;
    private List<User> dataset;
    private EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_room_details);

        room = getIntent().getParcelableExtra("selected_room");
        password = getIntent().getStringExtra("password");

        initViews();
        showRoom();
        // The dialog shown here spans both requests. It is dismissed by loadData's failure paths
        // or by loadMembers once page 0 answers.
        showProgress();
        loadData();
    }

    private void initViews() {
        toolbar = findViewById(R.id.challenge_details_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.challenge_details_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        name = findViewById(R.id.challenge_details_name);
        size = findViewById(R.id.challenge_details_size);
        fee = findViewById(R.id.challenge_details_fee);
        week = findViewById(R.id.challenge_details_week);
        state = findViewById(R.id.challenge_details_state);
        join = findViewById(R.id.challenge_details_join);
        refresh = findViewById(R.id.challenge_details_refresh);
        recycler = findViewById(R.id.challenge_details_recycler);

        // Pull-to-refresh reruns the full details-then-members chain. Whichever callback ends that
        // chain stops the spinner.
        refresh.setOnRefreshListener(this::loadData);
        join.setOnClickListener(v -> joinRoom());

        // The listener is built from the recycler's layout manager, so the layout must give the
        // recycler a LinearLayoutManager for this cast to hold.
        recycler.addOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                refresh.setRefreshing(true);
                // The page number comes from the listener. loadMembers resets the listener's count
                // to 1 after fetching page 0 itself.
                ApiManager.getApiService().getChallengeMembers(room.getRoom_id(), current_page).enqueue(new Callback<ListWrapper<User>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                        if (response.isSuccessful()) {
                            // Example: with 20 members shown and 20 more arriving, lastPos is 20
                            // and items 20 to 39 are announced as inserted. The first 20 are not
                            // rebound.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                            // A newly loaded page may contain the current user, so join visibility
                            // is checked again.
                            showJoin();
                        }
                        // The spinner stops on any answer. A non-2xx page answer is otherwise
                        // ignored and shows no error.
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                        refresh.setRefreshing(false);
                    }
                });
            }
        });

        dataset = new ArrayList<>();
        adapter = new FollowAdapter(mActivity, dataset);
        recycler.setAdapter(adapter);
    }

    private void showRoom() {
        int roomSize = room.getChallenge_configuration().getRoom_size();
        name.setText(room.getName());
        size.setText(String.format(Locale.getDefault(), getString(R.string.challenge_details_size_format), roomSize));
        // The plural form is picked using the raw entry fee as the quantity, while the text shows
        // that fee formatted as currency.
        fee.setText(String.format(Locale.getDefault(),
                getResources().getQuantityString(R.plurals.challenge_entry_fee, room.getChallenge_configuration().getEntry_fee()),
                Help.formatBigIntCurrency(room.getChallenge_configuration().getEntry_fee())));
        week.setText(String.format(Locale.getDefault(), getString(R.string.challenge_details_week_format), room.getWeek_number()));
        // The "full" text is chosen only when the member count equals the room size exactly. For
        // example, 8 of 8 reads full and 7 of 8 reads open; both strings get the count first, then
        // the size.
        state.setText(String.format(Locale.getDefault(), getString(room.getUsers_count() == roomSize
                ? R.string.challenge_details_state_full : R.string.challenge_details_state_open), room.getUsers_count(), roomSize));
    }

    /**
     * The join button is offered for a private room while the user is not among the members.
     */
    private void showJoin() {
        boolean member = false;
        // Every loaded member is compared with Const.ME by user id. Only pages loaded so far are
        // scanned, so a user listed on a later page keeps the button visible until that page
        // arrives.
        for (User u : dataset) if (u.getUser_id() == Const.ME.getUser_id()) member = true;
        // A null or empty password hides the button, so a room opened without a "password" extra
        // never offers joining.
        join.setVisibility(password != null && password.length() > 0 && !member ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the room, then the first page of its members.
     */
    private void loadData() {
        // The stored password, which may be null, is sent along with the room id.
        ApiManager.getApiService().getChallengeRoomDetails(room.getRoom_id(), password).enqueue(new Callback<ChallengeRoom>() {
            @Override
            public void onResponse(Call<ChallengeRoom> call, Response<ChallengeRoom> response) {
                if (response.isSuccessful()) {
                    room = response.body();
                    showRoom();
                    // The progress and refresh spinners are not stopped here, because loadMembers
                    // stops them when it answers.
                    loadMembers();
                } else {
                    dismissProgress();
                    refresh.setRefreshing(false);
                    try {
                        ErrorManager.manageError(mActivity, "challenge_room_details", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChallengeRoom> call, Throwable t) {
                dismissProgress();
                refresh.setRefreshing(false);
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    private void loadMembers() {
        // The first page comes anew, so paging starts over after it.
        scrollListener.setPage(1);
        ApiManager.getApiService().getChallengeMembers(room.getRoom_id(), 0).enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                dismissProgress();
                refresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // The list from the response replaces dataset, so the adapter is rebuilt
                    // around it rather than notified. Later onLoadMore calls then append to this
                    // new list.
                    dataset = response.body().getData();
                    adapter = new FollowAdapter(mActivity, dataset);
                    recycler.setAdapter(adapter);
                    showJoin();
                } else {
                    try {
                        // A failed member load keeps the previous list and adapter in place.
                        ErrorManager.manageError(mActivity, "challenge_members", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                dismissProgress();
                refresh.setRefreshing(false);
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    private void joinRoom() {
        showProgress();
        // The password kept from the intent is the one sent to join.
        ApiManager.getApiService().enterPrivateRoom(room.getRoom_id(), password).enqueue(new Callback<ChallengeRoom>() {
            @Override
            public void onResponse(Call<ChallengeRoom> call, Response<ChallengeRoom> response) {
                if (response.isSuccessful()) {
                    // The entry fee was taken: refresh the user's coins, as the public entry does.
                    ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.isSuccessful()) Const.ME = response.body();
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                        }
                    });
                    // The join answer becomes the room. loadMembers then dismisses the progress
                    // dialog and rechecks the join button against the new member list.
                    room = response.body();
                    showRoom();
                    loadMembers();
                } else {
                    // Only the progress dialog is stopped here, because a join never starts the
                    // refresh spinner.
                    dismissProgress();
                    try {
                        ErrorManager.manageError(mActivity, "enter_private_room", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChallengeRoom> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
