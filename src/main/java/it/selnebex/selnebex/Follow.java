/*
 * Sets up a toolbar with up navigation and a two-tab pager, search first and following second,
 * with a tab indicator bound to it. The tabs' behaviour lives in their fragments; this activity
 * only builds them and handles the up arrow.
 */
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
import it.selnebex.selnebex.fragments.FollowFollowing;
import it.selnebex.selnebex.fragments.FollowSearch;

/**
 * Search for users and list the users the current user follows, one tab each.
 */
public class Follow extends FActivity {

    private Toolbar toolbar;

    private ViewPager pager;
    private TabPageIndicator indicator;

    private PagesAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_follow);

        initViews();
    }


    private void initViews() {
        toolbar = findViewById(R.id.follow_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(R.string.social_follow_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        pager = findViewById(R.id.follow_pager);
        indicator = findViewById(R.id.follow_page_indicator);

        // Tab titles follow the order of the fragment array, so search is the first tab and
        // following the second.
        adapter = new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{FollowSearch.newInstance(), FollowFollowing.newInstance()},
                getString(R.string.social_follow_tab_search), getString(R.string.social_follow_tab_following));

        pager.setAdapter(adapter);
        // The indicator reads its tabs from the pager's adapter, so the adapter must be set first.
        indicator.setViewPager(pager);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, as back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
