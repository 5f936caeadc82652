/*
 * Drives the main dashboard screen. onCreate builds the navigation drawer and binds the views,
 * then a background task fetches the user, dashboard recap, active week, prizes, best ranking,
 * adverts and challenge recap in sequence, and on success loadData fills every section from those
 * shared fields. While the screen is resumed, a broadcast receiver and a three-second advert
 * rotation timer are active; onPause cancels the timer, unregisters the receiver and pauses the
 * countdown, so the work in onResume and onPause must stay paired. The ranking list keeps a tab
 * index and a page counter: reloadRankings resets them and loadMoreUsers advances the page. Two
 * nested static classes turn each advert into a pager page.
 */
package it.selnebex.selnebex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.omashano.generalutils.ListWrapper;
import com.omashano.generalutils.Prefs;
import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.adapters.DashboardBestAdapter;
import it.selnebex.selnebex.adapters.DashboardPlayersAdapter;
import it.selnebex.selnebex.adapters.DashboardScoreRangesAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.NextGameWrapper;
import it.selnebex.selnebex.customcomps.UserStatsRecap;
import it.selnebex.selnebex.data.AdvBanner;
import it.selnebex.selnebex.data.ChallengesRecap;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.DashboardRecap;
import it.selnebex.selnebex.data.DashboardUser;
import it.selnebex.selnebex.data.Formation;
import it.selnebex.selnebex.data.Prize;
import it.selnebex.selnebex.data.Season;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.data.WeekDatetimeInfo;
import it.selnebex.selnebex.fragments.HomeDrawerFragment;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * mActivity, mGoogleApiClient, showProgress and dismissProgress are used below but not declared
 * here, so they come from the FActivity superclass chain.
 */
public class Home extends FActivity {
    /**
     * A new Timer is created in each onResume and cancelled in onPause, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer mAdvTimer;
    private HomeDrawerFragment drawerFragment;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private SwipeRefreshLayout refresh;
    private ImageView mAvatar;
    private TextView mNickname, mCoinsCounter, mFullname, field1, field2, field3, field4, usedModuleLabel, usedModule, totalScore, totalAvg, lastWeekBestTab, lastWeekBestCoinsTab, allTimeBestCoinsTab, allTimeBestTab;
    private UserStatsRecap mStatsRecap;
    private NextGameWrapper mNextGameWrapper;
    /**
     * Written by the dashboard task on its background thread and read by loadData on the main
     * thread, only after onPostExecute reports success.
     */
    private DashboardRecap mRecap;
    private RecyclerView playersRecycler, prizeRanges, lastBestRecycler;
    private DashboardPlayersAdapter playersAdapter;
    private DashboardScoreRangesAdapter prizeAdapter;
    private DashboardBestAdapter bestAdapter;
    /**
     * Starts as the empty list given to the first prize adapter and is then replaced by the
     * fetched list, which is why loadData builds a new adapter instead of notifying the old one.
     */
    private List<Prize> mPrizeList;
    /**
     * Rows of the best-players list. getDashboardData and reloadRankings reassign it, while
     * loadMoreUsers appends in place, so the current bestAdapter must hold this same reference for
     * the inserted range to show.
     */
    private List<DashboardUser> dashRanksBest;
    private LinearLayout mShareWrapper, mCoinsWrapper, advWrapper;
    private Button loadMore;
    private ViewPager advPager;
    /**
     * The advert timer reads size() on every tick, so this list is created in onCreate before the
     * first onResume starts the timer.
     */
    private List<AdvBanner> advBanners;
    private ChallengesRecap challengesRecap;


    /**
     * Ranking tab index: 0 is last week best, 1 is active season best, 2 is last week best coins,
     * 3 is active season best coins. Any other value falls through to the season coins call.
     */
    private int CURRENT_BEST_SELECTED = 0;
    /**
     * Page of the current ranking last requested. reloadRankings sets it to 1, while the initial
     * dashboard fetch asks getLastWeekBest for page 0 and leaves this counter untouched.
     */
    private int currentRankingPage = 1;

    /**
     * Registered for the REFRESH_HOME action only between onResume and onPause. It shows progress,
     * restarts the countdown and reruns the full dashboard fetch.
     */
    private BroadcastReceiver refreshHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress();
            // Pausing before init restarts the countdown. getDashboardData pauses it again, and
            // onPostExecute reinitialises it with fresh week data.
            mNextGameWrapper.pauseTimer();
            mNextGameWrapper.initTimer();
            getDashboardData();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        advBanners = new ArrayList<>();
        // initViews must run before getDashboardData, which calls pauseTimer on mNextGameWrapper
        // and would find it null otherwise.
        setupDrawer();
        initViews();
        showProgress();
        getDashboardData();
    }

    /**
     * Runs seven blocking calls in a fixed order on a background thread. The first unsuccessful
     * response stops the chain and returns false, leaving failedCall set to the name of the last
     * step label assigned and mResponse set to that response, so onPostExecute can report it.
     */
    @SuppressLint("StaticFieldLeak")
    private void getDashboardData() {
        mNextGameWrapper.pauseTimer();
        new AsyncTask<Void, Void, Boolean>() {

            // Kept as a field so onPostExecute can read the status code and error body of the
            // response that stopped the chain.
            private Response mResponse;
            private String failedCall = "";
            private WeekDatetimeInfo activeWeekDTI;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    failedCall = "get_me";
                    mResponse = ApiManager.getApiService().getMe().execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    // Const.ME is shared static state; loadData, the share button and the onResume
                    // profile check all read it.
                    Const.ME = (User) mResponse.body();

                    failedCall = "get_dashboard";
                    mResponse = ApiManager.getApiService().getDashboardRecap().execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    mRecap = (DashboardRecap) mResponse.body();

                    failedCall = "get_active_week";
                    mResponse = ApiManager.getApiService().getWeekDatetimeInfo().execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    activeWeekDTI = (WeekDatetimeInfo) mResponse.body();

                    failedCall = "get_prizes";
                    mResponse = ApiManager.getApiService().getPrizes().execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    mPrizeList = (List<Prize>) mResponse.body();

                    failedCall = "get_last_week_best";
                    // The dashboard fetch asks for page 0 here, while reloadRankings and
                    // loadMoreUsers start counting from 1.
                    mResponse = ApiManager.getApiService().getLastWeekBest(0).execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    dashRanksBest = ((ListWrapper<DashboardUser>) mResponse.body()).getData();

                    mResponse = ApiManager.getApiService().getAds(0).execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    advBanners = ((ListWrapper<AdvBanner>) mResponse.body()).getData();

                    mResponse = ApiManager.getApiService().challengesRecap().execute();
                    if (!mResponse.isSuccessful())
                        return false;
                    challengesRecap = (ChallengesRecap) mResponse.body();


                } catch (IOException e) {
                    e.printStackTrace();
                    // A null failedCall tells onPostExecute that no HTTP response arrived at all,
                    // so it takes the generic connection-error branch instead of reading
                    // mResponse.
                    failedCall = null;
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Progress and the swipe spinner are stopped on both outcomes, so a failed refresh
                // does not leave the spinner running.
                dismissProgress();
                refresh.setRefreshing(false);
                if (success) {
                    // loadData reads every field filled in doInBackground, so it only runs on
                    // success.
                    loadData();
                    mNextGameWrapper.setWeekDatetimeInfo(activeWeekDTI);
                    mNextGameWrapper.initTimer();
                    if (drawerFragment != null) drawerFragment.updateLeagueBadgeCounter();
                } else {
                    try {
                        if (failedCall != null) {
                            HashMap<String, Object> additionalParams = null;

                            // For a 401 status, an isUnauthorized flag and the Google API client
                            // are passed on to the error handler; any other status sends null
                            // extra parameters.
                            if (mResponse.code() == 401) {
                                additionalParams = new HashMap<>();
                                additionalParams.put("isUnauthorized", true);
                                additionalParams.put("gClient", mGoogleApiClient);
                            }

                            // errorBody().string() reads the error body of the failed response and
                            // can throw IOException, which the surrounding catch handles by
                            // printing the trace.
                            ErrorManager.manageError(Home.this.mActivity, failedCall, false, mResponse.errorBody().string(), additionalParams);
                        } else {
                            // The four-argument overload with a null call name and true flag is
                            // the branch used when no response was received.
                            ErrorManager.manageError(Home.this.mActivity, null, true, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Each resume, including the first, registers the receiver, refreshes the user and the week
     * info asynchronously and starts the banner rotation. These run alongside any dashboard fetch
     * already in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter refreshFilter = new IntentFilter("it.selnebex.selnebex.REFRESH_HOME");
        registerReceiver(refreshHome, refreshFilter);


        ApiManager.getApiService().getMe().enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    Const.ME = response.body();

                    // While the profile is incomplete, every resume whose user fetch succeeds
                    // opens Profile with the user id as the "userId" extra.
                    if (Const.ME != null && !Const.ME.isProfile_complete()) {
                        Intent completeProfile = new Intent(mActivity, Profile.class);
                        completeProfile.putExtra("userId", Const.ME.getUser_id());
                        Home.this.startActivity(completeProfile);
                    }

                    if (drawerFragment != null) drawerFragment.updateLeagueBadgeCounter();
                }
            }

            // A failed user refresh is ignored; the screen keeps whatever Const.ME already holds.
            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });


        ApiManager.getApiService().getWeekDatetimeInfo().enqueue(new retrofit2.Callback<WeekDatetimeInfo>() {
            @Override
            public void onResponse(Call<WeekDatetimeInfo> call, Response<WeekDatetimeInfo> response) {
                if (response.isSuccessful()) {
                    // Replaces the countdown's week info and restarts it; onPostExecute of a
                    // dashboard fetch can do the same with its own copy.
                    mNextGameWrapper.setWeekDatetimeInfo(response.body());
                    mNextGameWrapper.initTimer();
                }
            }

            @Override
            public void onFailure(Call<WeekDatetimeInfo> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });


        mAdvTimer = new Timer();
        // The first tick fires after 3000 ms and then every 3000 ms on the timer's own thread, so
        // the pager is moved through runOnUiThread.
        mAdvTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {

                    // Rotation needs at least two banners. With three, the pager goes 0, 1, 2, and
                    // from the last position it jumps back to 0 with a smooth scroll.
                    if (advPager != null && advBanners.size() > 1) {
                        int position = advPager.getCurrentItem();
                        if (position == advBanners.size() - 1) {
                            advPager.setCurrentItem(0, true);
                        } else {
                            advPager.setCurrentItem(position + 1);
                        }
                    }

                });
            }
        }, 3000, 3000);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling stops future ticks; the next onResume builds a fresh timer.
        if (mAdvTimer != null) mAdvTimer.cancel();

        // Pairs with registerReceiver in onResume. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so this relies on that pairing.
        unregisterReceiver(refreshHome);

        mNextGameWrapper.pauseTimer();
    }

    /**
     * Binds every view and sets the listeners. It also gives the prize and ranking recyclers empty
     * lists with adapters, so they exist before any data arrives.
     */
    private void initViews() {
        refresh = findViewById(R.id.home_refresh);
        mAvatar = findViewById(R.id.home_avatar);
        mNickname = findViewById(R.id.home_nickname);
        mShareWrapper = findViewById(R.id.home_share_wrapper);
        mCoinsWrapper = findViewById(R.id.home_coins_wrapper);
        mCoinsCounter = findViewById(R.id.home_coins_text);
        mFullname = findViewById(R.id.home_fullname);
        field1 = findViewById(R.id.home_field_1);
        field2 = findViewById(R.id.home_field_2);
        field3 = findViewById(R.id.home_field_3);
        field4 = findViewById(R.id.home_field_4);
        mStatsRecap = findViewById(R.id.home_stat_recap);
        mNextGameWrapper = findViewById(R.id.home_next_game_wrapper);
        playersRecycler = findViewById(R.id.home_dashboard_players_scores);
        usedModuleLabel = findViewById(R.id.home_dashboard_module_label);
        usedModule = findViewById(R.id.home_dashboard_module);
        totalScore = findViewById(R.id.home_dashboard_total_score);
        totalAvg = findViewById(R.id.home_dashboard_total_avg);
        prizeRanges = findViewById(R.id.home_dashboard_score_ranges);
        lastWeekBestTab = findViewById(R.id.home_dashboard_last_week_best_tab);
        lastWeekBestCoinsTab = findViewById(R.id.home_dashboard_last_week_best_coins_tab);
        allTimeBestTab = findViewById(R.id.home_dashboard_all_time_best_tab);
        allTimeBestCoinsTab = findViewById(R.id.home_dashboard_all_time_best_coins_tab);
        lastBestRecycler = findViewById(R.id.home_dashboard_last_week_best);
        loadMore = findViewById(R.id.home_dashboard_load_more_users);
        advWrapper = findViewById(R.id.home_adv_wrapper);
        advPager = findViewById(R.id.home_adv_pager);


        // Pull-to-refresh restarts the countdown and reruns the whole fetch; onPostExecute stops
        // the spinner.
        refresh.setOnRefreshListener(() -> {
            mNextGameWrapper.pauseTimer();
            mNextGameWrapper.initTimer();
            getDashboardData();
        });

        // Nested scrolling is turned off on the three recyclers so they do not run their own
        // nested scroll inside the screen's layout.
        playersRecycler.setNestedScrollingEnabled(false);
        prizeRanges.setNestedScrollingEnabled(false);
        lastBestRecycler.setNestedScrollingEnabled(false);

        mPrizeList = new ArrayList<>();
        dashRanksBest = new ArrayList<>();

        prizeAdapter = new DashboardScoreRangesAdapter(mActivity, mPrizeList);
        prizeRanges.setAdapter(prizeAdapter);

        // Matches the default CURRENT_BEST_SELECTED of 0 so the visible selection agrees with the
        // index.
        lastWeekBestTab.setSelected(true);

        // Each tab deselects the other three, stores its index and reloads that ranking from page
        // 1.
        lastWeekBestTab.setOnClickListener(view -> {
            allTimeBestTab.setSelected(false);
            allTimeBestCoinsTab.setSelected(false);
            lastWeekBestCoinsTab.setSelected(false);
            lastWeekBestTab.setSelected(true);

            CURRENT_BEST_SELECTED = 0;

            reloadRankings();
        });

        lastWeekBestCoinsTab.setOnClickListener(v -> {
            lastWeekBestTab.setSelected(false);
            allTimeBestCoinsTab.setSelected(false);
            allTimeBestTab.setSelected(false);
            lastWeekBestCoinsTab.setSelected(true);

            CURRENT_BEST_SELECTED = 2;

            reloadRankings();
        });

        allTimeBestTab.setOnClickListener(view -> {

            lastWeekBestTab.setSelected(false);
            allTimeBestCoinsTab.setSelected(false);
            lastWeekBestCoinsTab.setSelected(false);
            allTimeBestTab.setSelected(true);

            CURRENT_BEST_SELECTED = 1;

            reloadRankings();
        });

        allTimeBestCoinsTab.setOnClickListener(v -> {

            lastWeekBestTab.setSelected(false);
            lastWeekBestCoinsTab.setSelected(false);
            allTimeBestTab.setSelected(false);
            allTimeBestCoinsTab.setSelected(true);

            CURRENT_BEST_SELECTED = 3;

            reloadRankings();
        });

        mShareWrapper.setOnClickListener(view -> {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Formats the share_home_message string with the nickname, so Const.ME must already be
            // loaded when the wrapper is tapped.
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), getString(R.string.share_home_message), Const.ME.getNickname()));
            shareIntent.setType("text/plain");

            startActivity(shareIntent);
        });

        mCoinsWrapper.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, IAPListing.class);
            startActivity(intent);
        });


        bestAdapter = new DashboardBestAdapter(mActivity, dashRanksBest);
        lastBestRecycler.setAdapter(bestAdapter);

        loadMore.setOnClickListener(v -> loadMoreUsers());
    }

    /**
     * Appends the next page of the selected ranking to dashRanksBest and notifies only the
     * inserted range. For example, with 20 rows shown and 10 arriving, rows 20 to 29 are inserted.
     */
    private void loadMoreUsers() {
        showProgress();

        // The page counter advances before the request is sent and steps back when the call
        // fails, so the next tap asks for the same page again.
        currentRankingPage++;
        Call<ListWrapper<DashboardUser>> call;
        // Same index-to-endpoint mapping as reloadRankings; both must change together.
        if (CURRENT_BEST_SELECTED == 0) call = ApiManager.getApiService().getLastWeekBest(currentRankingPage);
        else if (CURRENT_BEST_SELECTED == 1) call = ApiManager.getApiService().getActiveSeasonBest(currentRankingPage);
        else if (CURRENT_BEST_SELECTED == 2) call = ApiManager.getApiService().getLastWeekBestCoins(currentRankingPage);
        else call = ApiManager.getApiService().getActiveSeasonBestCoins(currentRankingPage);

        call.enqueue(new retrofit2.Callback<ListWrapper<DashboardUser>>() {
            @Override
            public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                dismissProgress();
                if (response.isSuccessful()) {

                    // The size before adding is the first inserted position.
                    int lastPost = dashRanksBest.size();
                    dashRanksBest.addAll(response.body().getData());
                    bestAdapter.notifyItemRangeInserted(lastPost, response.body().getData().size());

                    // An empty page means the ranking has no more rows, so the button is hidden
                    // until reloadRankings shows it again.
                    if (response.body().getData().size() == 0) loadMore.setVisibility(View.GONE);

                } else currentRankingPage--;
            }

            @Override
            public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                dismissProgress();
                currentRankingPage--;
            }
        });

    }

    /**
     * Resets the page to 1 and shows the load-more button. It swaps in an empty list and a fresh
     * adapter so the old rows disappear at once, then fetches page 1 of the selected ranking.
     */
    private void reloadRankings() {
        currentRankingPage = 1;
        showProgress();

        loadMore.setVisibility(View.VISIBLE);

        dashRanksBest = new ArrayList<>();
        bestAdapter = new DashboardBestAdapter(mActivity, dashRanksBest);
        lastBestRecycler.setAdapter(bestAdapter);

        Call<ListWrapper<DashboardUser>> call;
        if (CURRENT_BEST_SELECTED == 0) call = ApiManager.getApiService().getLastWeekBest(currentRankingPage);
        else if (CURRENT_BEST_SELECTED == 1) call = ApiManager.getApiService().getActiveSeasonBest(currentRankingPage);
        else if (CURRENT_BEST_SELECTED == 2) call = ApiManager.getApiService().getLastWeekBestCoins(currentRankingPage);
        else call = ApiManager.getApiService().getActiveSeasonBestCoins(currentRankingPage);

        call.enqueue(new retrofit2.Callback<ListWrapper<DashboardUser>>() {
            @Override
            public void onResponse(Call<ListWrapper<DashboardUser>> call, Response<ListWrapper<DashboardUser>> response) {
                if (response.isSuccessful()) {
                    // The returned list becomes the one loadMoreUsers appends to, so it is wrapped
                    // in a new adapter instead of copied into the old list.
                    dashRanksBest = response.body().getData();
                    bestAdapter = new DashboardBestAdapter(mActivity, dashRanksBest);
                    lastBestRecycler.setAdapter(bestAdapter);
                }

                // On an unsuccessful response, dashRanksBest is still the empty list set above, so
                // the recycler is hidden.
                if (dashRanksBest.size() == 0) lastBestRecycler.setVisibility(View.GONE);
                else lastBestRecycler.setVisibility(View.VISIBLE);

                dismissProgress();
            }

            @Override
            public void onFailure(Call<ListWrapper<DashboardUser>> call, Throwable t) {
                if (dashRanksBest.size() == 0) lastBestRecycler.setVisibility(View.GONE);
                else lastBestRecycler.setVisibility(View.VISIBLE);

                dismissProgress();
            }
        });
    }

    /**
     * Fills every section from Const.ME, mRecap, mPrizeList, dashRanksBest, advBanners and
     * challengesRecap. It is only called from a successful dashboard fetch, so those fields have
     * been set by it.
     */
    private void loadData() {
        if (Const.ME.getImage_res() != null)
            Picasso.get().load(Const.ME.getImage_res().getMedium())
                    .into(mAvatar);

        mCoinsCounter.setText(Help.formatBigIntCurrency(Const.ME.getCoin_wallet()));

        mNickname.setText(Const.ME.getNickname());

        if (Const.ME.getPublic_data() == 1)
            mFullname.setText(String.format(Locale.getDefault(), "%s %s", Const.ME.getFirstname(), Const.ME.getLastname()));
        else
            mFullname.setText("");

        Week week = Const.ME.getLast_week();
        Season season = Const.ME.getActive_season();


        if (week != null) mStatsRecap.setLastPrize(week.getPrize_id());


        // All four fields are made visible first. The else branches below only clear the text, so
        // a missing field stays visible but empty.
        field1.setVisibility(View.VISIBLE);
        field2.setVisibility(View.VISIBLE);
        field3.setVisibility(View.VISIBLE);
        field4.setVisibility(View.VISIBLE);


        // A field is shown as "title value" only when the title is non-empty and the value is
        // non-null; for example, title "Role" with value "Striker" gives "Role Striker".
        if (Const.ME.getField_1() != null && Const.ME.getField_1().getTitle() != null && Const.ME.getField_1().getTitle().length() > 0 && Const.ME.getField_1().getValue() != null) {
            String field1String = String.format(Locale.getDefault(), "%s %s", Const.ME.getField_1().getTitle(), Const.ME.getField_1().getValue());
            field1.setText(field1String);
            field1.setVisibility(View.VISIBLE);
        } else {
            field1.setText("");
        }

        if (Const.ME.getField_2() != null && Const.ME.getField_2().getTitle() != null && Const.ME.getField_2().getTitle().length() > 0 && Const.ME.getField_2().getValue() != null) {
            String field2String = String.format(Locale.getDefault(), "%s %s", Const.ME.getField_2().getTitle(), Const.ME.getField_2().getValue());
            field2.setText(field2String);
            field2.setVisibility(View.VISIBLE);
        } else {
            field2.setText("");
        }

        if (Const.ME.getField_3() != null && Const.ME.getField_3().getTitle() != null && Const.ME.getField_3().getTitle().length() > 0 && Const.ME.getField_3().getValue() != null) {
            String field3String = String.format(Locale.getDefault(), "%s %s", Const.ME.getField_3().getTitle(), Const.ME.getField_3().getValue());
            field3.setText(field3String);
            field3.setVisibility(View.VISIBLE);
        } else {
            field3.setText("");
        }

        if (Const.ME.getField_4() != null && Const.ME.getField_4().getTitle() != null && Const.ME.getField_4().getTitle().length() > 0 && Const.ME.getField_4().getValue() != null) {
            String field4String = String.format(Locale.getDefault(), "%s %s", Const.ME.getField_4().getTitle(), Const.ME.getField_4().getValue());
            field4.setText(field4String);
            field4.setVisibility(View.VISIBLE);
        } else {
            field4.setText("");
        }


        if (season != null) {
            // Passes the season's ten prize values, in order, to the stats recap view.
            mStatsRecap.setVals(season.getPrize_1(), season.getPrize_2(), season.getPrize_3(), season.getPrize_4(), season.getPrize_5(), season.getPrize_6(), season.getPrize_7(), season.getPrize_8(), season.getPrize_9(), season.getPrize_10());
        }

        playersAdapter = new DashboardPlayersAdapter(mActivity, mRecap.getFormation());
        playersRecycler.setAdapter(playersAdapter);

        Formation module = mRecap.getFormation_module();
        if (module != null) {
            usedModuleLabel.setVisibility(View.VISIBLE);
            // Shown as defenders, midfielders and strikers; for example, 4, 4 and 2 give "4 - 4 -
            // 2".
            usedModule.setText(String.format(Locale.getDefault(), "%d - %d - %d", module.getDefenders(), module.getMidfielders(), module.getStrikers()));
        } else {
            usedModuleLabel.setVisibility(View.INVISIBLE);
            usedModule.setText("");
        }


        // "%.1f" rounds to one decimal in the default locale; for example, 67.25 shows as "67.3",
        // or "67,3" in comma-decimal locales.
        if (mRecap.getTotal_players_score() != null)
            totalScore.setText(String.format(Locale.getDefault(), "%.1f", mRecap.getTotal_players_score()));
        else
            totalScore.setText("");

        totalAvg.setText(String.format(Locale.getDefault(), "%.1f", mRecap.getTotal_score_avg()));

        // mPrizeList now points at the fetched list, not the one the initViews adapter holds, so a
        // new adapter is needed.
        prizeAdapter = new DashboardScoreRangesAdapter(mActivity, mPrizeList);
        prizeRanges.setAdapter(prizeAdapter);

        bestAdapter = new DashboardBestAdapter(mActivity, dashRanksBest);
        lastBestRecycler.setAdapter(bestAdapter);
        lastWeekBestTab.performClick(); // load users for last week best tab, make visible automatically bestAdapter

        // performClick above ran reloadRankings synchronously, which replaced dashRanksBest with
        // an empty list. The recycler is therefore hidden here until the reload response makes it
        // visible.
        if (dashRanksBest.size() == 0) lastBestRecycler.setVisibility(View.GONE);
        else lastBestRecycler.setVisibility(View.VISIBLE);

        // The adapter is set only when there is at least one banner; the timer rotates only when
        // there are two or more.
        if (advBanners != null && advBanners.size() > 0) {
            Home.PagerAdapter advAdapter = new Home.PagerAdapter(getSupportFragmentManager(), advBanners);
            advPager.setAdapter(advAdapter);
        }


        // SHOW END CHALLENGES WEEK RECAP
        if (challengesRecap != null) {
            // The stored week id defaults to 1 and is saved after showing, so each recap appears
            // once. For example, with 5 stored and recap week 6, the dialog shows and 6 is saved;
            // the next load skips it because 6 is not greater than 6.
            int lastRecapWeekId = Prefs.getInstance().getInt("last_challenges_recap_week_id", 1);
            if (challengesRecap.getWeek_id() > lastRecapWeekId) {
                SpannableString title = new SpannableString(getString(R.string.challenges_recap_title));
                SpannableString message;

                if (challengesRecap.getTotal_week_winnings() > 0) {
                    String t = getString(R.string.challenges_recap_message_won);
                    // The index of the first '%' in the template is where the formatted amount
                    // begins after substitution. For example, with "You won %s coins" and amount
                    // "1.500", bold covers characters 8 to 13.
                    int pIndex = t.indexOf("%");
                    String quantityFormatedString = Help.formatBigIntCurrency(challengesRecap.getTotal_week_winnings());
                    message = new SpannableString(String.format(Locale.getDefault(), t, quantityFormatedString));
                    message.setSpan(new StyleSpan(Typeface.BOLD), pIndex, (pIndex + quantityFormatedString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String t = getString(R.string.challenges_recap_message_lost);
                    message = new SpannableString(t);
                }

                // The last argument is true only when the week's winnings are positive.
                Help.showBigCustomDialog(mActivity, title, message, challengesRecap.getTotal_week_winnings() > 0);

                Prefs.getInstance().edit().putInt("last_challenges_recap_week_id", challengesRecap.getWeek_id()).apply();
            }
        }
    }

    /**
     * Adds the drawer fragment and links a drawer toggle to the toolbar, which setSupportActionBar
     * makes the action bar.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.home_drawer_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        drawerFragment = HomeDrawerFragment.newInstance();
        // The fragment is added under the tag "mainLayer" and pushed onto the back stack with the
        // same name.
        fragmentManager.beginTransaction().add(R.id.drawer_fragment_container, drawerFragment, "mainLayer").addToBackStack("mainLayer").commit();

        toolbar = findViewById(R.id.home_toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // The toggle and home button are set up only when an action bar exists after
        // setSupportActionBar.
        if (getSupportActionBar() != null) {
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawerLayout.addDrawerListener(mDrawerToggle);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // syncState makes the toolbar indicator match the drawer's current open or closed
            // state.
            mDrawerToggle.syncState();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button toggles the start drawer, then the event still goes on to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.openDrawer(GravityCompat.START);
            else
                drawerLayout.closeDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer, otherwise it finishes the activity directly without calling
        // super, so the back stack entry added in setupDrawer is not popped by back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            finish();
    }


    /**
     * One advert page. The banner travels as a Parcelable argument under "banner", so it is
     * restored when the fragment manager recreates the fragment.
     */
    public static class AdvBannerFragment extends Fragment {
        private AdvBanner mBanner;

        public static AdvBannerFragment newInstance(AdvBanner banner) {
            AdvBannerFragment frag = new AdvBannerFragment();
            Bundle args = new Bundle();
            args.putParcelable("banner", banner);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mBanner = getArguments().getParcelable("banner");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View ad = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_adv_banner, container, false);

            ImageView mImage = ad.findViewById(R.id.adv_banner_image);
            Picasso.get().load(mBanner.getImage_res().getMedium())
                    .into(mImage);

            mImage.setOnClickListener(v -> {
                // Only URLs beginning with "http", which also covers "https", are opened with
                // ACTION_VIEW; other URLs make the tap do nothing.
                if (mBanner.getUrl().startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBanner.getUrl()));
                    startActivity(intent);
                }
            });

            return ad;
        }
    }

    /**
     * Builds one AdvBannerFragment per banner in the constructor. getItem returns those prebuilt
     * instances, so the page count is fixed to the list given at construction.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> banners = new ArrayList<>();

        public PagerAdapter(FragmentManager fm, List<AdvBanner> dataset) {
            super(fm);

            for (AdvBanner banner : dataset)
                banners.add(AdvBannerFragment.newInstance(banner));
        }

        @Override
        public Fragment getItem(int position) {
            return banners.get(position);
        }

        @Override
        public int getCount() {
            return banners.size();
        }
    }
}
