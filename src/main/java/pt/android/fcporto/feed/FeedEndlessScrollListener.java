/*
 * Calls onLoadMore when the list scrolls near its end, and uses the adapter's last item id to gate
 * it. After each request it waits until the last id changes, meaning new items have arrived,
 * before it can fire again. Subclasses supply onLoadMore.
 */
package pt.android.fcporto.feed;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pt.android.fcporto.feed.adapters.FeedAdapter;

public abstract class FeedEndlessScrollListener extends RecyclerView.OnScrollListener {
    public static final String TAG = FeedEndlessScrollListener.class.getSimpleName();

    /**
     * True means waiting for new items. It starts true, so nothing loads until the adapter's last
     * item has a non-empty id.
     */
    private boolean loadingBottom = true;
    private String lastId = "";
    private LinearLayoutManager mLinearLayoutManager;
    private FeedAdapter mAdapter;

    private int visibleThreshold = 5;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;

    public FeedEndlessScrollListener(LinearLayoutManager linearLayoutManager, FeedAdapter adapter) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.mAdapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();

        String id = "";
        if (mAdapter.getItem(mAdapter.getItemCount() - 1) != null) {
            id = mAdapter.getItem(mAdapter.getItemCount() - 1).getId();
        }
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // The listener is re-armed only when the last item's id differs from the one recorded at
        // the previous arming.
        if (loadingBottom && !TextUtils.isEmpty(id) && !TextUtils.equals(lastId, id)) {
            loadingBottom = false;
            lastId = id;
        }

        // For example, with 20 items, 6 visible children and a threshold of 5, loading fires once
        // the first visible position reaches 9 (20 - 6 <= 9 + 5).
        if (!loadingBottom && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
            loadingBottom = true;
        }
    }

    public abstract void onLoadMore();

}
