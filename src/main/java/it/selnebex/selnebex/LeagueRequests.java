package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.viewpagerindicator.TabPageIndicator;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.PagesAdapter;
import it.selnebex.selnebex.fragments.LeagueRequestsFragment;

/**
 * Tab 0 lists the user's own requests and received invites (api/me/requests), tab 1 the requests
 * and invites of the leagues the user administers (api/me/invites). A notification's
 * "requestType" opens the tab where its row can be answered: an incoming "request" is the
 * admin's, an "invite" the user's.
 */
public class LeagueRequests extends FActivity {

    private Toolbar toolbar;

    private ViewPager pager;
    private TabPageIndicator indicator;

    private int PAGE;


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_league_requests);

        // Opened from the leagues screen there is no extra, and tab 0 shows.
        PAGE = "request".equals(getIntent().getStringExtra("requestType")) ? 1 : 0;

        initViews();
    }


    private void initViews() {
        toolbar = findViewById(R.id.league_requests_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.leagues_requests));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        pager = findViewById(R.id.league_requests_pager);
        indicator = findViewById(R.id.league_requests_page_indicator);

        pager.setAdapter(new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{LeagueRequestsFragment.newInstance(0), LeagueRequestsFragment.newInstance(1)},
                getString(R.string.league_requests_tab_requests), getString(R.string.league_requests_tab_invites)));
        indicator.setViewPager(pager);
        pager.setCurrentItem(PAGE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
