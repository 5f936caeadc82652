/*
 * Shows a two-tab screen: the first tab holds a formation fragment and the second a suggestions
 * fragment. The screen opens on the tab index passed as the "page" extra. onCreate reads that
 * index before initViews, which sets up the toolbar with an up arrow, attaches the adapter to the
 * pager, links the tab indicator and then selects the start tab. Tapping the up arrow goes through
 * onOptionsItemSelected to the back action.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.viewpagerindicator.TabPageIndicator;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.fragments.PlayFormation;
import it.selnebex.selnebex.fragments.PlaySuggestions;

public class Play extends FActivity {

    private Toolbar toolbar;

    private ViewPager pager;
    private TabPageIndicator indicator;

    private PagerAdapter adapter;
    private int PAGE;


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_play);

        // Defaults to 0, the formation tab, when the extra is absent; page 1 is suggestions.
        PAGE = getIntent().getIntExtra("page", 0);

        initViews();
    }


    @Override
    protected void onActivityResult(int _request, int _result, Intent _data) {
        super.onActivityResult(_request, _result, _data);
    }


    private void initViews() {
        toolbar = findViewById(R.id.play_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        pager = findViewById(R.id.play_pager);
        indicator = findViewById(R.id.play_page_indicator);

        adapter = new PagerAdapter(getSupportFragmentManager());

        // The tab indicator builds its tabs from the pager's adapter, so the adapter has to be set
        // before setViewPager is called.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // ViewPager clamps an out-of-range index to its page count, so a "page" of 5 opens the
        // last tab.
        pager.setCurrentItem(PAGE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports this id; it is treated as a back press and consumed
            // by returning true.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private class PagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Both fragments are created once with the adapter, so getItem hands back the same
         * instance each time a page is rebuilt.
         */
        private PlaySuggestions suggestions = PlaySuggestions.newInstance();
        private PlayFormation formation = PlayFormation.newInstance();

        public PagerAdapter(FragmentManager _fm) {
            super(_fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 1 gets the formation title, matching the mapping in getItem.
            switch (position) {
                case 1:
                    return getString(R.string.play_tabs_suggestions);
                default:
                    return getString(R.string.play_tabs_formation);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return suggestions;
                default:
                    return formation;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
