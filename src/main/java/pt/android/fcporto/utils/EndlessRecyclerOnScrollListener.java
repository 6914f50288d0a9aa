package pt.android.fcporto.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pt.android.fcporto.models.Fixture;

/**
 * Asks for more fixtures when the list is scrolled to its first (TOP) or last (BOTTOM) item. It
 * asks once per edge item: a new request at an edge only follows once the item there has changed,
 * i.e. after a page was added, so an empty page ends the paging at that edge.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public enum ENDLESS_ORIENTATION {
        TOP, BOTTOM
    }

    public interface EndlessRecyclerInterface {
        Fixture getItem(int position);

        int getItemCount();
    }

    private final LinearLayoutManager mLayoutManager;
    private final EndlessRecyclerInterface mAdapter;
    private Fixture mTopRequested;
    /**
     * Edge items already requested, compared by identity.
     */
    private Fixture mBottomRequested;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, EndlessRecyclerInterface adapter) {
        mLayoutManager = layoutManager;
        mAdapter = adapter;
    }

    public abstract void onLoadMore(ENDLESS_ORIENTATION orientation);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int itemCount = mAdapter.getItemCount();
        // An empty list never asks, so the first page must be loaded elsewhere.
        if (itemCount == 0) return;

        // dy is 0 after a layout pass, so only real scrolling asks; a list that fits on screen
        // never scrolls and never asks.
        if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
            Fixture first = mAdapter.getItem(0);
            // Identity check: a reloaded list with new but equal objects counts as changed.
            if (first != mTopRequested) {
                // Recorded before onLoadMore, so scroll events during the load do not repeat the
                // request.
                mTopRequested = first;
                onLoadMore(ENDLESS_ORIENTATION.TOP);
            }
        } else if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            Fixture last = mAdapter.getItem(itemCount - 1);
            if (last != mBottomRequested) {
                mBottomRequested = last;
                onLoadMore(ENDLESS_ORIENTATION.BOTTOM);
            }
        }
    }
}
