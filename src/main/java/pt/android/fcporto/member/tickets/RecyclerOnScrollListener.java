package pt.android.fcporto.member.tickets;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore whenever the list is scrolled down to its last item; the caller guards against
 * duplicate page requests.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;

    public RecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only downward scrolls count, so layout passes (dy 0) and scrolling up never load more.
        // With 20 items it fires once position 19 is visible. An empty list also fires, because -1
        // >= -1. It fires on every scroll step at the bottom.
        if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
