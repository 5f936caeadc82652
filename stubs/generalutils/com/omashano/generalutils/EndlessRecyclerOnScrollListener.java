// Stand-in for the com.omashano.generalutils library, which no registry serves. Written from the
// app's calls: only the members the app uses.
package com.omashano.generalutils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled near its end. The lists load page 0 themselves, which
 * the server serves as page 1, so the first onLoadMore asks for page 2, the next for page 3, and so
 * on. Once a page is asked for, the next one is asked only after the list has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may still be below the last visible one when the next page is asked for.
     */
    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * The page loaded last; onLoadMore asks for the one after it.
     */
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            loading = true;
            current_page++;
            onLoadMore(current_page);
        }
    }

    /**
     * Starts over from page as the one loaded last, and the row count is counted again from the
     * list's next growth.
     */
    public void setPage(int page) {
        current_page = page;
        previousTotal = 0;
        loading = true;
    }

    public abstract void onLoadMore(int current_page);
}
