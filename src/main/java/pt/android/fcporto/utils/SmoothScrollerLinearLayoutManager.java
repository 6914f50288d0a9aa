/*
 * LinearLayoutManager whose smoothScrollToPosition uses a custom LinearSmoothScroller. That
 * scroller aligns the target item's start or end with the list edge depending on the target
 * position. Scroll direction still comes from the manager's own orientation and reverse setting.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollerLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollerLinearLayoutManager(Context context) {
        // Default vertical direction and
        // do not reverse layout.
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public SmoothScrollerLinearLayoutManager(Context context, int orientation,
                                             boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller =
                new BottomSnappedSmoothScroller(recyclerView.getContext());

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class BottomSnappedSmoothScroller extends LinearSmoothScroller {

        public BottomSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, so a reversed or horizontal layout scrolls the
            // correct way.
            return SmoothScrollerLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {

            // getChildCount() is the number of child views currently attached, not the adapter
            // size. With 8 children attached, target 3 snaps to start and target 20 snaps to end.
            // A target at index 7 or beyond counts as near the end.
            return (getTargetPosition() < (getChildCount() - 1)) ? SNAP_TO_START
                    : SNAP_TO_END;
        }
    }
}
