package it.selnebex.selnebex.customcomps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The pages of a screen's pager, each fragment created once by the host with its tab title, so
 * getItem always hands back the same instances (as Play's pages are).
 */
public class PagesAdapter extends FragmentStatePagerAdapter {

    private final Fragment[] pages;
    private final CharSequence[] titles;

    public PagesAdapter(FragmentManager _fm, Fragment[] pages, CharSequence... titles) {
        super(_fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
