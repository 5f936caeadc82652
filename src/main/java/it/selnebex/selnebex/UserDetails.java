/*
 * Shows one user's profile screen. It reads the user id from the launching intent and fetches the
 * user and their dashboard recap on a background task. It then fills the avatar, names, up to four
 * labelled fields, season prize stats, follow counts and a players list. loadData and
 * setFollowState read selectedUser and mRecap, so they may only run after that fetch has
 * succeeded. The follow button, the options menu and the block/unlock actions all take their state
 * from selectedUser. After each change the code updates that object locally and redraws through
 * setFollowState and invalidateOptionsMenu rather than fetching again.
 */
package it.selnebex.selnebex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.adapters.DashboardPlayersAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.UserStatsRecap;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.DashboardRecap;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetails extends FActivity {

    /**
     * Taken from the intent extra "userId". It is 0 when the extra is missing, and that 0 is still
     * sent to the API as it is.
     */
    private int selectedUserId;
    /**
     * Filled by the background fetch. It stays null until the first successful load, which is why
     * onCreateOptionsMenu checks it before reading it.
     */
    private User selectedUser;

    private Toolbar toolbar;

    @SuppressWarnings("FieldCanBeLocal")
    private SwipeRefreshLayout detailsRefresh;
    private ImageView userAvatar;
    private TextView userNickname, userFullname;
    private LinearLayout followWrapper, followingWrapper, followersWrapper;
    private ImageView followIcon;
    private TextView followText, field1, field2, field3, field4;
    private UserStatsRecap userStats;
    private TextView followingCount, followersCount;
    /**
     * Dashboard recap of the same user, fetched right after selectedUser in the same task. Its
     * formation feeds the players list.
     */
    private DashboardRecap mRecap;
    private DashboardPlayersAdapter playersAdapter;
    private RecyclerView playersRecycler;


    /**
     * The views are bound before the fetch starts, because onPostExecute touches detailsRefresh
     * and loadData fills the views. The progress dialog is made non-cancelable, so it stays up
     * until the first load ends.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        initViews();

        selectedUserId = getIntent().getIntExtra("userId", 0);

        mProgressDialog.setCancelable(false);
        showProgress();
        refreshData();
    }

    /**
     * The menu depends on the loaded user. Only a user who is a follower gets a block entry
     * (follower_blocked 0) or an unlock entry (follower_blocked 1). Any other value, or no user
     * loaded yet, adds nothing. It is rebuilt through invalidateOptionsMenu after each load and
     * after each block or unlock.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selectedUser != null && selectedUser.is_follower()) {
            if (selectedUser.getFollower_blocked() == 0)
                new MenuInflater(mActivity).inflate(R.menu.user_detail_block, menu);
            else if (selectedUser.getFollower_blocked() == 1)
                new MenuInflater(mActivity).inflate(R.menu.user_detail_unlock, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshData() {
        // Runs both requests synchronously, one after the other, on a background thread. The
        // boolean result tells onPostExecute whether to draw the data or report an error.
        new AsyncTask<Void, Void, Boolean>() {
            private Response mResponse;
            // Names the request that failed, for error reporting. A network exception sets it to
            // null, so onPostExecute can tell a transport failure from an HTTP error status.
            private String failedCall = "";

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // failedCall is set before each request, so a failing step is reported under
                    // its own name.
                    failedCall = "get_user";
                    mResponse = ApiManager.getApiService().getUser(selectedUserId).execute();
                    // A non-2xx status stops here. mResponse keeps the failed response so its
                    // status code and error body can be read later.
                    if (!mResponse.isSuccessful()) return false;
                    selectedUser = (User) mResponse.body();

                    failedCall = "get_user_dashboard";
                    // The recap is requested only after the user request has succeeded. If the
                    // user request fails, mRecap keeps its previous value.
                    mResponse = ApiManager.getApiService().getUserDashboardRecap(selectedUserId).execute();
                    if (!mResponse.isSuccessful()) return false;
                    mRecap = (DashboardRecap) mResponse.body();


                } catch (IOException e) {
                    e.printStackTrace();
                    failedCall = null;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                // Clears both the first-load dialog and the pull-to-refresh spinner, whichever of
                // the two started this run.
                dismissProgress();
                detailsRefresh.setRefreshing(false);
                if (ok)
                    loadData();
                else {
                    try {
                        // With a request name, the HTTP error body is passed on. With null, the
                        // call is reported as a network failure with no body.
                        if (failedCall != null) {
                            HashMap<String, Object> additionalParams = null;
                            // A 401 status adds extra parameters for the error handler: an
                            // isUnauthorized flag and the Google API client from the base
                            // activity.
                            if (mResponse.code() == 401) { // unauthorized
                                additionalParams = new HashMap<>();
                                additionalParams.put("isUnauthorized", true);
                                additionalParams.put("gClient", mGoogleApiClient);
                            }
                            ErrorManager.manageError(mActivity, failedCall, false, mResponse.errorBody().string(), additionalParams);
                        }
                        else ErrorManager.manageError(mActivity, null, true, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Binds the views and wires the listeners. It is called once from onCreate before any data
     * exists, so the click listeners read selectedUserId only when tapped. The follow button's
     * listener is set later, in setFollowState.
     */
    private void initViews() {
        toolbar = findViewById(R.id.user_details_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Asks for the options menu to be rebuilt. selectedUser is still null here, so no
            // block or unlock entry is added yet.
            supportInvalidateOptionsMenu();
        }

        detailsRefresh = findViewById(R.id.user_details_refresh);
        userAvatar = findViewById(R.id.user_details_avatar);
        userNickname = findViewById(R.id.user_details_nickname);
        userFullname = findViewById(R.id.user_details_fullname);
        followWrapper = findViewById(R.id.user_details_follow_wrapper);
        followIcon = findViewById(R.id.user_details_follow_icon);
        followText = findViewById(R.id.user_details_follow_text);
        field1 = findViewById(R.id.user_details_filed_1);
        field2 = findViewById(R.id.user_details_filed_2);
        field3 = findViewById(R.id.user_details_filed_3);
        field4 = findViewById(R.id.user_details_filed_4);
        userStats = findViewById(R.id.user_details_stat_recap);
        followingWrapper = findViewById(R.id.user_details_following_wrapper);
        followingCount = findViewById(R.id.user_details_following_count);
        followersWrapper = findViewById(R.id.user_details_followers_wrapper);
        followersCount = findViewById(R.id.user_details_followers_count);
        playersRecycler = findViewById(R.id.user_details_players_scores);


        // Opens the follow list for this user. Mode 0 lists the accounts they follow; mode 1,
        // below, lists their followers. These are the values UserFollows checks.
        followingWrapper.setOnClickListener((view)-> {
            Intent i = new Intent(mActivity, UserFollows.class);
            i.putExtra("mode", 0);
            i.putExtra("userId", selectedUserId);
            startActivity(i);
        });

        followersWrapper.setOnClickListener((view)-> {
            Intent i = new Intent(mActivity, UserFollows.class);
            i.putExtra("mode", 1);
            i.putExtra("userId", selectedUserId);
            startActivity(i);
        });

        // With nested scrolling off, the player list moves with the outer scrolling layout instead
        // of scrolling on its own.
        playersRecycler.setNestedScrollingEnabled(false);


        // Pull-to-refresh runs the full fetch again without the progress dialog. onPostExecute
        // then stops the spinner.
        detailsRefresh.setOnRefreshListener(this::refreshData);

    }

    /**
     * Copies the fetched data into the views. It runs only after both requests have succeeded, so
     * selectedUser and mRecap are both set. The options menu is rebuilt first because the follower
     * and blocked state may have changed.
     */
    private void loadData() {
        invalidateOptionsMenu();
        if (selectedUser.getImage_res() != null)
            Picasso.get()
                    .load(selectedUser.getImage_res().getMedium())
                    .into(userAvatar);
        // A null or empty nickname leaves whatever text the view already had.
        if (selectedUser.getNickname() != null && selectedUser.getNickname().length() > 0)
            userNickname.setText(selectedUser.getNickname());

        // The full name is shown only when private_data is 0; any other value clears it. For
        // example, first name "A" and last name "B" give "A B".
        if (selectedUser.getPrivate_data() == 0) {
            userFullname.setText(String.format(Locale.getDefault(), "%s %s",
                    selectedUser.getFirstname(),
                    selectedUser.getLastname()));
        } else userFullname.setText("");

        // Each of the four custom fields is shown as "title value" only if the field, its title
        // and its value are all present and the title is not empty. Otherwise the row is set to
        // GONE, so it takes no space. The same test repeats for fields 2 to 4.
        if (selectedUser.getField_1() != null && selectedUser.getField_1().getTitle() != null &&
                selectedUser.getField_1().getTitle().length() > 0 && selectedUser.getField_1().getValue() != null) {
            String field1String = String.format(Locale.getDefault(), "%s %s", selectedUser.getField_1().getTitle(),
                    selectedUser.getField_1().getValue());
            field1.setText(field1String);
            field1.setVisibility(View.VISIBLE);
        } else field1.setVisibility(View.GONE);


        // Same rule as field 1, applied to the second custom field.
        if (selectedUser.getField_2() != null && selectedUser.getField_2().getTitle() != null &&
                selectedUser.getField_2().getTitle().length() > 0 && selectedUser.getField_2().getValue() != null) {
            String field2String = String.format(Locale.getDefault(), "%s %s", selectedUser.getField_2().getTitle(),
                    selectedUser.getField_2().getValue());
            field2.setText(field2String);
            field2.setVisibility(View.VISIBLE);
        } else field2.setVisibility(View.GONE);


        // Same rule, applied to the third custom field.
        if (selectedUser.getField_3() != null && selectedUser.getField_3().getTitle() != null &&
                selectedUser.getField_3().getTitle().length() > 0 && selectedUser.getField_3().getValue() != null) {
            String field3String = String.format(Locale.getDefault(), "%s %s", selectedUser.getField_3().getTitle(),
                    selectedUser.getField_3().getValue());
            field3.setText(field3String);
            field3.setVisibility(View.VISIBLE);
        } else field3.setVisibility(View.GONE);


        // Same rule, applied to the fourth custom field.
        if (selectedUser.getField_4() != null && selectedUser.getField_4().getTitle() != null &&
                selectedUser.getField_4().getTitle().length() > 0 && selectedUser.getField_4().getValue() != null) {
            String field4String = String.format(Locale.getDefault(), "%s %s", selectedUser.getField_4().getTitle(),
                    selectedUser.getField_4().getValue());
            field4.setText(field4String);
            field4.setVisibility(View.VISIBLE);
        } else field4.setVisibility(View.GONE);

        // The active season's ten prize counts go to the stats widget in order, prize 1 to prize
        // 10. With no active season, the widget keeps whatever values it had before.
        if (selectedUser.getActive_season() != null) {
            userStats.setVals(
                    selectedUser.getActive_season().getPrize_1(),
                    selectedUser.getActive_season().getPrize_2(),
                    selectedUser.getActive_season().getPrize_3(),
                    selectedUser.getActive_season().getPrize_4(),
                    selectedUser.getActive_season().getPrize_5(),
                    selectedUser.getActive_season().getPrize_6(),
                    selectedUser.getActive_season().getPrize_7(),
                    selectedUser.getActive_season().getPrize_8(),
                    selectedUser.getActive_season().getPrize_9(),
                    selectedUser.getActive_season().getPrize_10()
            );
        }
        // Last week's prize is set separately, and only when last week's data is present.
        if (selectedUser.getLast_week() != null)
            userStats.setLastPrize(selectedUser.getLast_week().getPrize_id());

        setFollowState();
        // The counts use %d with the default locale, so the digits follow the device's locale.
        followingCount.setText(String.format(Locale.getDefault(), "%d", selectedUser.getFollowed_count()));
        followersCount.setText(String.format(Locale.getDefault(), "%d", selectedUser.getFollowers_count()));

        // A new adapter is created on every load. It replaces the previous list instead of
        // updating it.
        playersAdapter = new DashboardPlayersAdapter(mActivity, mRecap.getFormation());
        playersRecycler.setAdapter(playersAdapter);


    }

    /**
     * Draws the follow button for the current selectedUser and binds its click action again. It
     * runs after each load and after every follow, block or unlock change, so the listener always
     * matches the shown state.
     */
    private void setFollowState() {

        // follow_blocked equal to 1 shows a gray "blocked" button with its click action removed.
        // This branch takes precedence over every other state.
        if (selectedUser.getFollow_blocked() == 1) {
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.ic_block_white);
            followIcon.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.text_light_gray_blue));
            followText.setText(getString(R.string.blocked));
            followText.setTextColor(ContextCompat.getColor(mActivity, R.color.text_light_gray_blue));
            followWrapper.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.light_gray_blue_border_bold));
            followWrapper.setOnClickListener(null);
        } else {
            // There is no follow button on your own profile. Ownership is checked by comparing ids
            // with the cached Const.ME.
            if (selectedUser.getUser_id() == Const.ME.getUser_id()) {
                followWrapper.setVisibility(View.GONE);
            } else {
                followWrapper.setVisibility(View.VISIBLE);
                // The request is built now and sent only on click. A Retrofit Call can be executed
                // once, so every tap sends a fresh copy of it.
                final Call<HashMap<String, Object>> req;
                // Already following: the label is white on a filled background, blue if the user
                // also follows back and orange otherwise. The prepared request is an unfollow.
                if (selectedUser.following()) {
                    followIcon.setVisibility(View.GONE);
                    followText.setTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
                    followText.setText(getString(R.string.following));
                    if (selectedUser.is_follower())
                        followWrapper.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.general_blue));
                    else
                        followWrapper.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.general_orange));
                    req = ApiManager.getApiService().unfollowUser(selectedUser.getUser_id());
                } else {
                    // Not following: an outlined button with the icon, again blue if the user
                    // follows back and orange otherwise. The prepared request is a follow.
                    followIcon.setVisibility(View.VISIBLE);
                    followText.setText(getString(R.string.follow));
                    if (selectedUser.is_follower()) {
                        followText.setTextColor(ContextCompat.getColor(mActivity, R.color.general_blue));
                        followWrapper.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.blue_border_bold));
                        followIcon.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.general_blue));
                    } else {
                        followText.setTextColor(ContextCompat.getColor(mActivity, R.color.general_orange));
                        followWrapper.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.orange_border_bold));
                        followIcon.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.general_orange));
                    }
                    req = ApiManager.getApiService().followUser(selectedUser.getUser_id());
                }
                followWrapper.setOnClickListener((v) -> {
                    // The dialog closes in onResponse and in onFailure, so every tap ends with it
                    // dismissed.
                    showProgress();
                    req.clone().enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                            dismissProgress();
                            if (response.isSuccessful()) {
                                // After a successful change, the cached own profile is fetched
                                // again in the background so Const.ME stays current. A failure of
                                // that fetch is ignored.
                                ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {
                                        if (response.isSuccessful())
                                            Const.ME = response.body();
                                    }

                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {

                                    }
                                });
                                // The follow flag is flipped locally rather than fetched again.
                                // The button is then redrawn with the opposite request bound to
                                // it.
                                selectedUser.setFollowing(!selectedUser.following());
                                setFollowState();
                            } else {
                                try {
                                    // The error name comes from the flag, which has not been
                                    // changed yet: if following is still true, the unfollow call
                                    // is the one that failed.
                                    ErrorManager.manageError(mActivity, selectedUser.following() ? "post_unfollow_user" : "post_follow_user", false, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            ErrorManager.manageError(mActivity, null, true, null);
                            dismissProgress();
                        }
                    });
                });
            }
        }

    }

    /**
     * Handles the back arrow and the block/unlock menu entries. Each of these returns true as
     * handled; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Block: on success, shows the server's "message", sets follower_blocked to 1 so the
            // menu swaps to the unlock entry, and redraws the follow button.
            case R.id.user_detail_block:
                showProgress();
                ApiManager.getApiService().blockUser(selectedUserId).enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(mActivity, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();
                            selectedUser.setFollower_blocked(1);
                            invalidateOptionsMenu();
                            setFollowState();
                        } else {
                            try {
                                ErrorManager.manageError(mActivity, "block_user", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog closes after either outcome of the response, success or HTTP
                        // error.
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        dismissProgress();
                        ErrorManager.manageError(mActivity, null, true, null);
                    }
                });
                break;
            // Unlock mirrors block. It sets follower_blocked back to 0, so the block entry returns
            // on the next menu rebuild.
            case R.id.user_detail_unlock:
                showProgress();
                ApiManager.getApiService().unlockUser(selectedUserId).enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(mActivity, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();
                            selectedUser.setFollower_blocked(0);
                            invalidateOptionsMenu();
                            setFollowState();
                        } else {
                            try {
                                ErrorManager.manageError(mActivity, "unlock_user", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        dismissProgress();
                        ErrorManager.manageError(mActivity, null, true, null);
                    }
                });
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
