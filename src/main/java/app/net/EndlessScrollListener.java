package app.net;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 1;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the data
    // set after the last load
    private int previousTotal = 29;
    // True if we are still waiting for the last
    // set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 0;

    public EndlessScrollListener() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The list shrank: start over from the starting page
        if (!loading && totalItemCount < previousTotal) {

            currentPage = startingPage;
            previousTotal = totalItemCount;

            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotal)) {


            // Loading has finished once the total has grown

            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }

        // For example, total 30, visible 10 and first 19 gives 20 <= 20, so it triggers.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // After the first growth currentPage is 1, so this first asks for page 2.
            onLoadMore(currentPage + 1, totalItemCount);
            // If a load adds no items, the listener stays loading and requests nothing more.
            loading = true; // leaves the listener in loading state
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
