/*
 * Lets the user edit the players of a formation, kept as starting and bench lists for goalkeepers,
 * defenders, midfielders and strikers. The eight lists arrive as parcelable intent extras and are
 * handed to four EditFormationPlayersList pages in a ViewPager. Submit puts the activity's eight
 * list fields back into a RESULT_OK intent under the same keys, while back and up return
 * RESULT_CANCELED. The search text, sort, order, price range and team filter live in activity
 * fields and reach every page through PagerAdapter.updateSearchQuery and updateFilters. Teams and
 * ad banners load asynchronously through ApiManager.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.omashano.generalutils.ListWrapper;

import io.apptik.widget.MultiSlider;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.AdvBanner;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.data.Team;
import it.selnebex.selnebex.fragments.EditFormationPlayersList;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditFormationPlayers extends FActivity {

    private Toolbar toolbar;
    /**
     * pager holds the four role pages, indexed 0 to 3; advPager gets its adapter only when loadAds
     * succeeds.
     */
    private ViewPager pager, advPager;
    private PagerAdapter pagerAdapter;
    /**
     * Stays null until a successful ads response builds it.
     */
    private Home.PagerAdapter advAdapter;
    private List<AdvBanner> advBanners;

    /**
     * One-based role from the "position" extra (1 goalkeepers to 4 strikers, default 0); the pager
     * page is this value minus one.
     */
    private int selectedPosition;
    private String selectedPositionName;

    private List<Team> availableTeams;
    private List<Integer> selectedPlayersIds;
    private List<Integer> benchedPlayersIds;

    /**
     * Seeded from Const in onCreate and shown by updateHeader next to the fixed values 150 and 16.
     */
    public int currentBudget;
    public int currentTeamSize;
    private TextView budgetCount;
    private TextView teamMemebersCount;

    private TextView goalkeepersCount;
    private TextView defendersCount;
    private TextView midfieldersCount;
    private TextView strikersCount;
    private LinearLayout submit;

    private LinearLayout goalkeepersWrapper;
    private LinearLayout defendersWrapper;
    private LinearLayout midfieldersWrapper;
    private LinearLayout strikersWrapper;

    private EditText search;
    /**
     * Starts at creation time, so non-empty text typed within the first 500 ms is searched only
     * once typing pauses.
     */
    private long lastSearch = System.currentTimeMillis();
    /**
     * The latest query pushed to all four pages; an empty string means no name filter.
     */
    private String currentName = "";
    /**
     * SORT is "player_name" or "value" and ORDER is "asc" or "desc"; each of the four pairs maps
     * to one radio button in the filter dialog, and the default value/desc checks the fourth.
     */
    private String SORT = "value";
    private String ORDER = "desc";
    /**
     * Price bounds, 1 to 40 by default, written back on confirm from the text the slider leaves in
     * its min and max labels.
     */
    private int priceRangeMin = 1;
    private int priceRangeMax = 40;
    /**
     * null means no team filter; otherwise it holds the team_id of the chosen availableTeams
     * entry.
     */
    private Integer TEAM_ID = null;
    /**
     * Rebound on every showFilterDialog call, because each call inflates a fresh dialog layout.
     */
    private MultiSlider priceSlider;
    private TextView priceMin;
    private TextView priceMax;
    private RadioButton sortOption1;
    private RadioButton sortOption2;
    private RadioButton sortOption3;
    private RadioButton sortOption4;
    private Spinner teamFilter;

    /**
     * The caller must supply all eight lists, since updateHeader calls size() on each of them as
     * soon as initViews finishes.
     */
    private ArrayList<Player> mMainGoalkeepers;
    private ArrayList<Player> mMainDefenders;
    private ArrayList<Player> mMainMidfielders;
    private ArrayList<Player> mMainStrikers;

    private ArrayList<Player> mBenchGoalkeepers;
    private ArrayList<Player> mBenchDefenders;
    private ArrayList<Player> mBenchMidfielders;
    private ArrayList<Player> mBenchStrikers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_formation_players);
        selectedPosition = getIntent().getIntExtra("position", 0);
        selectedPositionName = getIntent().getStringExtra("positionName");
        mMainGoalkeepers = getIntent().getParcelableArrayListExtra("mainGoalkeepers");
        mBenchGoalkeepers = getIntent().getParcelableArrayListExtra("benchGoalkeepers");
        mMainDefenders = getIntent().getParcelableArrayListExtra("mainDefenders");
        mBenchDefenders = getIntent().getParcelableArrayListExtra("benchDefenders");
        mMainMidfielders = getIntent().getParcelableArrayListExtra("mainMidfielders");
        mBenchMidfielders = getIntent().getParcelableArrayListExtra("benchMidfielders");
        mMainStrikers = getIntent().getParcelableArrayListExtra("mainStrikers");
        mBenchStrikers = getIntent().getParcelableArrayListExtra("benchStrikers");
        // Both counters start from the shared Const values rather than from an intent extra.
        currentBudget = Const.CURRENT_BUDGET;
        currentTeamSize = Const.CURRENT_TEAM_SIZE;
        selectedPlayersIds = new ArrayList<>();
        benchedPlayersIds = new ArrayList<>();
        // initTeams only starts a request, so the team list may still be empty when the filter
        // dialog first opens; loadAds runs after initViews so advPager is already assigned when
        // its callback sets the adapter.
        initTeams();
        initViews();
        loadAds();
    }

    private void loadAds() {
        advBanners = new ArrayList<>();
        // On success the empty list is replaced by the response data and a Home.PagerAdapter is
        // built over it; on an unsuccessful response or a failure there are no banners and
        // advPager keeps no adapter.
        ApiManager.getApiService().getAds(1).enqueue(new Callback<ListWrapper<AdvBanner>>() {
            @Override
            public void onResponse(Call<ListWrapper<AdvBanner>> call, Response<ListWrapper<AdvBanner>> response) {
                if (response.isSuccessful()) {
                    advBanners = response.body().getData();
                    advAdapter = new Home.PagerAdapter(getSupportFragmentManager(), advBanners);
                    advPager.setAdapter(advAdapter);
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<AdvBanner>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees a
        // cancel and drops any edits made here.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Each role line is formatted from three numbers: starting count, the slots of
     * Const.SELECTED_FORMATION for that role, and bench count. For example, one starting
     * goalkeeper in a one-goalkeeper formation with two on the bench gives the arguments 1, 1, 2.
     */
    public void updateHeader() {
        String priceM = String.format(Locale.getDefault(), getString(R.string.play_team_budget_format), currentBudget, 150);
        budgetCount.setText(priceM);
        String members = String.format(Locale.getDefault(), getString(R.string.play_team_members_format), currentTeamSize, 16);
        teamMemebersCount.setText(members);
        goalkeepersCount.setText(String.format(Locale.getDefault(), getString(R.string.play_edit_formation_players_count_format), mMainGoalkeepers.size(), Const.SELECTED_FORMATION.getGoalkeepers(), mBenchGoalkeepers.size()));
        defendersCount.setText(String.format(Locale.getDefault(), getString(R.string.play_edit_formation_players_count_format), mMainDefenders.size(), Const.SELECTED_FORMATION.getDefenders(), mBenchDefenders.size()));
        midfieldersCount.setText(String.format(Locale.getDefault(), getString(R.string.play_edit_formation_players_count_format), mMainMidfielders.size(), Const.SELECTED_FORMATION.getMidfielders(), mBenchMidfielders.size()));
        strikersCount.setText(String.format(Locale.getDefault(), getString(R.string.play_edit_formation_players_count_format), mMainStrikers.size(), Const.SELECTED_FORMATION.getStrikers(), mBenchStrikers.size()));
    }

    /**
     * Copies the current filter fields into the dialog controls; only the confirm button writes
     * them back and reloads the pages, and cancel leaves every field as it was.
     */
    private void showFilterDialog() {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_formation_filters, null, false);
        priceSlider = v.findViewById(R.id.dialog_filters_price_range);
        priceMin = v.findViewById(R.id.dialog_filters_price_min);
        priceMax = v.findViewById(R.id.dialog_filters_price_max);
        sortOption1 = v.findViewById(R.id.dialog_filters_sort_option1);
        sortOption2 = v.findViewById(R.id.dialog_filters_sort_option2);
        sortOption3 = v.findViewById(R.id.dialog_filters_sort_option3);
        sortOption4 = v.findViewById(R.id.dialog_filters_sort_option4);
        teamFilter = v.findViewById(R.id.dialog_filters_team);
        // The min and max labels are what confirm parses, so thumb 0 must drive the min label and
        // thumb 1 the max label.
        priceSlider.setOnThumbValueChangeListener((multiSlider, thumb, thumbIndex, value) -> {
            if (thumbIndex == 0) {
                priceMin.setText(String.format(Locale.getDefault(), "%d", value));
            } else {
                priceMax.setText(String.format(Locale.getDefault(), "%d", value));
            }
        });
        // Thumb 0 is the lower bound and thumb 1 the upper bound.
        priceSlider.getThumb(0).setValue(priceRangeMin);
        priceSlider.getThumb(1).setValue(priceRangeMax);
        if (SORT.equals("player_name") && ORDER.equals("asc")) {
            sortOption1.setChecked(true);
        } else if (SORT.equals("player_name") && ORDER.equals("desc")) {
            sortOption2.setChecked(true);
        } else if (SORT.equals("value") && ORDER.equals("asc")) {
            sortOption3.setChecked(true);
        } else if (SORT.equals("value") && ORDER.equals("desc")) {
            sortOption4.setChecked(true);
        }
        // Spinner positions match availableTeams indexes one to one, because the names are added
        // in list order; selectedTeamPos stays 0, the all-teams entry, when TEAM_ID is null or
        // matches no team.
        List<String> teamsNames = new ArrayList<>();
        int selectedTeamPos = 0;
        for (Team team : availableTeams) {
            teamsNames.add(team.getName());
            if (TEAM_ID != null && TEAM_ID == team.getTeam_id()) {
                selectedTeamPos = availableTeams.indexOf(team);
            }
        }
        ArrayAdapter<String> teamsAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, teamsNames);
        teamFilter.setAdapter(teamsAdapter);
        teamFilter.setSelection(selectedTeamPos);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(v);
        builder.setPositiveButton(getString(R.string.ui_confirm), (dialog, which) -> {
            // The labels only ever hold numbers written with %d by the slider listener.
            priceRangeMin = Integer.parseInt(priceMin.getText().toString());
            priceRangeMax = Integer.parseInt(priceMax.getText().toString());
            // Maps the checked option back to a SORT/ORDER pair; if none is checked, both keep
            // their previous values.
            if (sortOption1.isChecked()) {
                SORT = "player_name";
                ORDER = "asc";
            } else if (sortOption2.isChecked()) {
                SORT = "player_name";
                ORDER = "desc";
            } else if (sortOption3.isChecked()) {
                SORT = "value";
                ORDER = "asc";
            } else if (sortOption4.isChecked()) {
                SORT = "value";
                ORDER = "desc";
            }
            // Position 0 is the "all teams" entry
            if (teamFilter.getSelectedItemPosition() == 0) {
                TEAM_ID = null;
            } else {
                // Indexes availableTeams directly, relying on the spinner being built from that
                // same list in the same order.
                TEAM_ID = availableTeams.get(teamFilter.getSelectedItemPosition()).getTeam_id();
            }
            // Pushes every filter to all four pages and reloads each one before the dialog closes.
            pagerAdapter.updateFilters();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.ui_cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void initTeams() {
        // Starts empty so the dialog can run before the request returns.
        availableTeams = new ArrayList<>();
        ApiManager.getApiService().getAvailableTeams().enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                if (response.isSuccessful()) {
                    availableTeams = response.body();
                }
                // The "all teams" entry with id 0 must sit at index 0. The filter dialog treats
                // spinner position 0 as no team filter and maps every other position straight to
                // this list. The entry is also added after an unsuccessful response or a failed
                // call.
                availableTeams.add(0, new Team().setTeam_id(0).setActive(1).setName("Tutte le squadre"));
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                // The all-teams entry is still added on failure, so spinner position 0 keeps
                // meaning no team filter.
                availableTeams.add(0, new Team().setTeam_id(0).setActive(1).setName("Tutte le squadre"));
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.edit_play_formation_toolbar);
        // Up navigation from this toolbar is routed to onBackPressed by onOptionsItemSelected.
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }
        advPager = findViewById(R.id.edit_formation_adv_pager);
        budgetCount = findViewById(R.id.edit_play_formation_budget_value);
        teamMemebersCount = findViewById(R.id.edit_play_formation_members_value);
        goalkeepersWrapper = findViewById(R.id.edit_play_formation_goalkeepers_wrapper);
        defendersWrapper = findViewById(R.id.edit_play_formation_defenders_wrapper);
        midfieldersWrapper = findViewById(R.id.edit_play_formation_midfielders_wrapper);
        strikersWrapper = findViewById(R.id.edit_play_formation_strikers_wrapper);
        goalkeepersCount = findViewById(R.id.edit_play_formation_goalkeepers_count);
        defendersCount = findViewById(R.id.edit_play_formation_defenders_count);
        midfieldersCount = findViewById(R.id.edit_play_formation_midfielders_count);
        strikersCount = findViewById(R.id.edit_play_formation_strikers_count);
        search = findViewById(R.id.edit_play_formation_search);
        pager = findViewById(R.id.edit_play_formation_players_pager);
        submit = findViewById(R.id.edit_play_formation_submit);
        search.addTextChangedListener(new TextWatcher() {
            // Searches the text left unsearched by the throttle once typing pauses for 500 ms.
            private final Runnable pendingSearch = () -> {
                // Zeroing lastSearch makes lastSearch + 500 smaller than the current time, so the
                // re-entered afterTextChanged takes the search branch instead of posting again.
                lastSearch = 0;
                afterTextChanged(search.getText());
            };

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing searches at once; other changes are throttled to one search per 500 ms,
                // and a change the throttle skips is searched once typing pauses
                search.removeCallbacks(pendingSearch);
                // Only the visible page is asked to search right away; updateSearchQuery gives the
                // other three pages the new query without searching them.
                if (editable != null && editable.toString().equals("")) {
                    lastSearch = System.currentTimeMillis();
                    currentName = "";
                    pagerAdapter.updateSearchQuery();
                    ((EditFormationPlayersList) pagerAdapter.getItem(pager.getCurrentItem())).search();
                } else if (editable != null && lastSearch + 500 < System.currentTimeMillis()) {
                    lastSearch = System.currentTimeMillis();
                    currentName = editable.toString();
                    pagerAdapter.updateSearchQuery();
                    ((EditFormationPlayersList) pagerAdapter.getItem(pager.getCurrentItem())).search();
                } else if (editable != null) {
                    search.postDelayed(pendingSearch, 500);
                }
            }
        });
        // Tapping a role header jumps to its zero-based page: goalkeepers 0, defenders 1,
        // midfielders 2, strikers 3.
        goalkeepersWrapper.setOnClickListener(view -> {
            pager.setCurrentItem(0);
        });
        defendersWrapper.setOnClickListener(view -> {
            pager.setCurrentItem(1);
        });
        midfieldersWrapper.setOnClickListener(view -> {
            pager.setCurrentItem(2);
        });
        strikersWrapper.setOnClickListener(view -> {
            pager.setCurrentItem(3);
        });
        // Uses the one-based selectedPosition, so a position of 0 leaves every header unselected
        // here.
        switch (selectedPosition) {
            case 1:
                goalkeepersWrapper.setSelected(true);
                break;
            case 2:
                defendersWrapper.setSelected(true);
                break;
            case 3:
                midfieldersWrapper.setSelected(true);
                break;
            case 4:
                strikersWrapper.setSelected(true);
                break;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears all four highlights before setting one, so exactly one header stays
                // selected; page 0 and any other value fall to goalkeepers.
                goalkeepersWrapper.setSelected(false);
                defendersWrapper.setSelected(false);
                midfieldersWrapper.setSelected(false);
                strikersWrapper.setSelected(false);
                switch (position) {
                    case 1:
                        defendersWrapper.setSelected(true);
                        break;
                    case 2:
                        midfieldersWrapper.setSelected(true);
                        break;
                    case 3:
                        strikersWrapper.setSelected(true);
                        break;
                    default:
                        goalkeepersWrapper.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With four pages, a limit of three keeps every page alive, so search and filter changes
        // reach fragments that already exist.
        pager.setOffscreenPageLimit(3);
        // Turns the one-based role into a zero-based page index.
        pager.setCurrentItem(selectedPosition - 1);
        submit.setOnClickListener(v -> {
            // Returns the activity's eight list fields under the same keys the caller used for the
            // input extras.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("mainGoalkeepers", mMainGoalkeepers);
            intent.putParcelableArrayListExtra("benchGoalkeepers", mBenchGoalkeepers);
            intent.putParcelableArrayListExtra("mainDefenders", mMainDefenders);
            intent.putParcelableArrayListExtra("benchDefenders", mBenchDefenders);
            intent.putParcelableArrayListExtra("mainMidfielders", mMainMidfielders);
            intent.putParcelableArrayListExtra("benchMidfielders", mBenchMidfielders);
            intent.putParcelableArrayListExtra("mainStrikers", mMainStrikers);
            intent.putParcelableArrayListExtra("benchStrikers", mBenchStrikers);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Runs last because it needs the count views found above and reads
        // Const.SELECTED_FORMATION.
        updateHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the filter action handled in onOptionsItemSelected.
        new MenuInflater(mActivity).inflate(R.menu.edit_formation_players, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up takes the same path as back, so it also returns RESULT_CANCELED; unknown items go to
        // the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.edit_formation_players_filter:
                showFilterDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Builds the four list fragments once and always hands back those same instances, or the ones
     * the fragment manager restored after a recreation. This is what lets the activity call
     * setSearchQuery, search and loadData on them directly.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private EditFormationPlayersList goalkeepers;
        private EditFormationPlayersList defenders;
        private EditFormationPlayersList midfielders;
        private EditFormationPlayersList strikers;

        /**
         * The first argument to newInstance is the role id, 1 to 4, in the same order as the
         * pages.
         */
        private PagerAdapter(FragmentManager fm) {
            super(fm);
            goalkeepers = EditFormationPlayersList.newInstance(1, mMainGoalkeepers, mBenchGoalkeepers);
            defenders = EditFormationPlayersList.newInstance(2, mMainDefenders, mBenchDefenders);
            midfielders = EditFormationPlayersList.newInstance(3, mMainMidfielders, mBenchMidfielders);
            strikers = EditFormationPlayersList.newInstance(4, mMainStrikers, mBenchStrikers);
            // After a recreation the fragment manager holds the pages it restored and hands those
            // back instead of calling getItem, so they take the place of the ones built above.
            for (Fragment f : fm.getFragments()) {
                if (!(f instanceof EditFormationPlayersList)) continue;
                // Restored fragments are matched by their roleId argument; any id other than 2, 3
                // or 4 replaces the goalkeepers page.
                int roleId = f.getArguments().getInt("roleId");
                if (roleId == 2) defenders = (EditFormationPlayersList) f;
                else if (roleId == 3) midfielders = (EditFormationPlayersList) f;
                else if (roleId == 4) strikers = (EditFormationPlayersList) f;
                else goalkeepers = (EditFormationPlayersList) f;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 1:
                    fragment = defenders;
                    break;
                case 2:
                    fragment = midfielders;
                    break;
                case 3:
                    fragment = strikers;
                    break;
                default:
                    fragment = goalkeepers;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four pages, one per role, matching the four headers and the indexes used in
            // getItem.
            return 4;
        }

        private void updateSearchQuery() {
            // Only stores the query on each page; the caller then asks the visible page to search.
            goalkeepers.setSearchQuery(currentName);
            defenders.setSearchQuery(currentName);
            midfielders.setSearchQuery(currentName);
            strikers.setSearchQuery(currentName);
        }

        private void updateFilters() {
            // Sets sort, order, price bounds and team id on all four pages before any of them
            // reloads, so each loadData call sees the complete new filter set.
            goalkeepers.setSort(SORT);
            goalkeepers.setOrder(ORDER);
            defenders.setSort(SORT);
            defenders.setOrder(ORDER);
            midfielders.setSort(SORT);
            midfielders.setOrder(ORDER);
            strikers.setSort(SORT);
            strikers.setOrder(ORDER);
            goalkeepers.setMin(priceRangeMin);
            goalkeepers.setMax(priceRangeMax);
            defenders.setMin(priceRangeMin);
            defenders.setMax(priceRangeMax);
            midfielders.setMin(priceRangeMin);
            midfielders.setMax(priceRangeMax);
            strikers.setMin(priceRangeMin);
            strikers.setMax(priceRangeMax);
            goalkeepers.setTeamId(TEAM_ID);
            defenders.setTeamId(TEAM_ID);
            midfielders.setTeamId(TEAM_ID);
            strikers.setTeamId(TEAM_ID);
            goalkeepers.loadData();
            defenders.loadData();
            midfielders.loadData();
            strikers.loadData();
        }
    }
}
