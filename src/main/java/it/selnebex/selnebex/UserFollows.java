/*
 * Lists the users a given user follows (mode 0) or the users who follow them (any other mode); the
 * mode and the user id come from intent extras. The first page loads when the screen opens and on
 * pull-to-refresh, replacing both the list and its adapter. Later pages arrive through an
 * endless-scroll listener that appends to the same dataset. initViews must run before loadData,
 * because loadData resets the page count of the listener that initViews creates.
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

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.FollowAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFollows extends FActivity {

    /**
     * 0 selects the following list and any other value selects the followers list. It defaults to
     * 0 when the extra is missing.
     */
    private int MODE;
    private int selectedUserId;

    private Toolbar toolbar;

    @SuppressWarnings("FieldCanBeLocal")
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;

    private FollowAdapter adapter;
    /**
     * Shared by the adapter and the load-more callback. loadData replaces the list and the adapter
     * together, so appended pages go into the list the adapter is showing.
     */
    private List<User> dataset;
    private EndlessRecyclerOnScrollListener scrollListener;


    /**
     * MODE is read before initViews because the toolbar title depends on it. initViews must also
     * run before loadData, since it creates the scroll listener and the refresh view that loadData
     * and its callbacks use.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follows);

        MODE = getIntent().getIntExtra("mode", 0);
        selectedUserId = getIntent().getIntExtra("userId", 0);

        initViews();
        showProgress();
        loadData();
    }

    /**
     * Requests the first page without a page number and replaces dataset with the result. A failed
     * or unsuccessful response leaves the old list in place and only stops the spinners.
     */
    private void loadData() {
        // The first page comes anew, so paging starts over after it.
        scrollListener.setPage(1);
        Call<ListWrapper<User>> req;
        if (MODE == 0) req = ApiManager.getApiService().getUserFollowing(selectedUserId);
        else req = ApiManager.getApiService().getUserFollowers(selectedUserId);

        req.enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                dismissProgress();
                refresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    dataset = response.body().getData();
                    adapter = new FollowAdapter(mActivity, dataset);
                    recycler.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                dismissProgress();
                refresh.setRefreshing(false);
            }
        });

    }

    private void initViews() {
        toolbar = findViewById(R.id.user_follows_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

        if (MODE == 0) toolbar.setTitle(getString(R.string.title_user_follows_following));
        else toolbar.setTitle(getString(R.string.title_user_follows_followers));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            supportInvalidateOptionsMenu();
        }

        refresh = findViewById(R.id.user_follows_refresh);
        recycler = findViewById(R.id.user_follows_recycler);

        refresh.setOnRefreshListener(this::loadData);

        // The page number comes from the listener. Each call asks for current_page of the same
        // list, for the same mode and user.
        recycler.addOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                Call<ListWrapper<User>> req;
                if (MODE == 0) req = ApiManager.getApiService().getUserFollowing(selectedUserId, current_page);
                else req = ApiManager.getApiService().getUserFollowers(selectedUserId, current_page);
                refresh.setRefreshing(true);
                req.enqueue(new Callback<ListWrapper<User>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                        if (response.isSuccessful()) {
                            // Appends the new users and notifies only the new range. For example,
                            // with 20 rows already shown and 10 new ones, positions 20 to 29 are
                            // inserted.
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                        }
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                        refresh.setRefreshing(false);
                    }
                });
            }
        });

        // Starts with an empty list so the recycler has an adapter before the first response
        // arrives.
        dataset = new ArrayList<>();
        adapter = new FollowAdapter(mActivity, dataset);
        recycler.setAdapter(adapter);
    }

    /**
     * Only the back arrow is handled here; it returns true. Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
