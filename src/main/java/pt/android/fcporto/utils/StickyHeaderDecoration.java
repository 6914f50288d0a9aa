package pt.android.fcporto.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Este ItemDecoration força a criação e desenho de headers que se adaptem a todos os items do
 * recyclerview. Adaptador de recyclerview tem que ser StickyHeaderAdapter.
 */

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header holders are cached by header id, so each group's header is created, bound and
     * measured once; call clearHeaderCache after data changes.
     */
    private StickyHeaderAdapter mAdapter;
    private Map<Long, RecyclerView.ViewHolder> mHeaderCache;
    private int offset;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, 0);
    }

    /**
     * The chained constructor already assigns these fields; the repeated assignments leave the
     * same values.
     */
    public StickyHeaderDecoration(StickyHeaderAdapter adapter, int offset) {
        this(adapter, null, offset);
        mAdapter = adapter;
        mHeaderCache = new HashMap<>();
        this.offset = offset;
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter,
                                  OnHeaderViewRequestedListener onHeaderViewRequestedListener) {
        mAdapter = adapter;
        mHeaderCache = new HashMap<>();
        mOnHeaderViewRequestedListener = onHeaderViewRequestedListener;
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter,
                                  OnHeaderViewRequestedListener onHeaderViewRequestedListener, int offset) {
        this(adapter, onHeaderViewRequestedListener);
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int headerHeight = 0;
        if (hasHeader(position)) {
            View header = getHeader(parent, position).itemView;
            headerHeight = header.getHeight();

            // The offset adds extra space above the first header, and also below the last item of
            // every group.
            if (position == 0)
                headerHeight += offset;
        }

        int bottom = 0;
        if (isLastFromGroup(position, parent.getAdapter().getItemCount()))
            bottom = offset;

        outRect.set(0, headerHeight, 0, bottom);
    }

    public void clearHeaderCache() {
        mHeaderCache.clear();
    }

    /**
     * Metodo que indica se a posição deve ter um header.
     *
     * @param position posição actual
     * @return true se for a primeira da lista ou se o grupo da actual é diferente da anterior
     */
    private boolean hasHeader(int position) {
        // For position 0 the short circuit avoids asking for getHeaderId(-1).
        return position == 0 || (mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1));
    }

    private boolean isLastFromGroup(int position, int itemCount) {
        // For the last item the short circuit avoids reading past the end.
        return position == itemCount - 1 || (mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position + 1));
    }

    /**
     * A cached holder is returned without rebinding; only the listener gets a chance to refresh
     * it.
     */
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = mAdapter.getHeaderId(position);

        if (mHeaderCache.containsKey(key)) {
            RecyclerView.ViewHolder holder = mHeaderCache.get(key);
            if (mOnHeaderViewRequestedListener != null)
                mOnHeaderViewRequestedListener.onHeaderViewRequested(holder, position);
            return holder;
        } else {
            RecyclerView.ViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent, position);
            View header = holder.itemView;

            mAdapter.onBindHeaderViewHolder(holder, position);

            // The header is measured and laid out by hand because it is never attached to the
            // RecyclerView; its height is needed for offsets and drawing.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            mHeaderCache.put(key, holder);

            if (mOnHeaderViewRequestedListener != null)
                mOnHeaderViewRequestedListener.onHeaderViewRequested(holder, position);

            return holder;
        }
    }

    /**
     * Adds the sticky headers and positions and locks them to the top
     */
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);

            // Returning on a null child or NO_POSITION (-1) skips all remaining children for this
            // frame.
            if (child == null) {
                return;
            }
            int adapterPos = parent.getChildAdapterPosition(child);
            if (adapterPos == -1) {
                return;
            }

            // The first visible child always draws a header, which gives the sticky effect; later
            // children draw one only where a group starts.
            if (layoutPos == 0 || hasHeader(adapterPos)) {
                View header = getHeader(parent, adapterPos).itemView;
                canvas.save();
                final int left = child.getLeft();
                final int top = getHeaderTop(parent, child, header, adapterPos, layoutPos);
                canvas.translate(left, top);
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Returns the top border edge of the header view
     *
     * @param child            child whose header is drawn
     * @param layoutPos        layout position of child; 0 is the first visible child
     */
    private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        int headerTop = child.getTop() - header.getHeight();

        // Only the sticky header for the first visible child is pinned at 0 and pushed up by the
        // next group.
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentId = mAdapter.getHeaderId(adapterPos);

            // push the sticky header up when the next group's header reaches it
            for (int i = 1; i < count - 1; i++) {
                long headerId = mAdapter.getHeaderId(adapterPos + i);
                if (headerId != currentId && headerId != -1) {
                    final View next = parent.getChildAt(i);
                    // A negative value means the next group's header is overlapping, so the sticky
                    // header moves up by that much.
                    int offset = next.getTop() - (header.getHeight() + getHeader(parent, adapterPos + i).itemView.getHeight());

                    if (offset < 0) {
                        return offset;
                    }
                    break;
                }
            }
            return Math.max(0, headerTop);
        }

        return headerTop;
    }

    /**
     * Interface callback que indica o momento em que o header é pedido.
     * É executado no final de getHeader(), tanto para headers em cache como para novos.
     * A ordem dos eventos para um header novo é:
     *      > onCreateHeaderViewHolder()
     *      > onBindHeaderViewHolder()
     *      > onHeaderViewRequested()
     */
    private OnHeaderViewRequestedListener mOnHeaderViewRequestedListener;

    public interface OnHeaderViewRequestedListener {
        void onHeaderViewRequested(RecyclerView.ViewHolder headerViewHolder, int position);
    }
}
