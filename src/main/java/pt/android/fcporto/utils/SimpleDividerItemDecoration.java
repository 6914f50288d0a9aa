/*
 * Draws a divider drawable over a RecyclerView. A horizontal line is drawn under each visible
 * child, across the parent's padded width, and an optional vertical line runs along each child's
 * right edge. Layout offsets are not reserved, so the lines are painted over the content. In a
 * GridLayoutManager the items in the last spanCount adapter positions get their bottom bound
 * replaced with 0. For example, with 3 spans and 10 items, positions 7, 8 and 9 are affected.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    private boolean mHasToDrawVerticalDividers;

    public SimpleDividerItemDecoration(Context context, int resId) {
        this(context, resId, false);
    }

    public SimpleDividerItemDecoration(Context context, int resId, boolean verticalDivision) {
        mDivider = ContextCompat.getDrawable(context, resId);
        mHasToDrawVerticalDividers = verticalDivision;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Assumes an adapter is attached; getAdapter() is dereferenced directly.
        final int itemCount = parent.getAdapter().getItemCount();

        final int spanCount;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager)
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        else
            spanCount = 0;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            if (mHasToDrawVerticalDividers) {
                // A separate instance built from the same constant state lets this line take its
                // own bounds without touching mDivider, which is reused for the horizontal line. A
                // new instance is created per child on every draw.
                Drawable verticalDivider = mDivider.getConstantState().newDrawable();
                int vLeft = child.getRight() + params.rightMargin;
                int vRight = vLeft + mDivider.getIntrinsicWidth();
                int vTop = child.getTop();
                // This equals top, so the vertical line runs from the child's top down to where
                // the horizontal divider begins.
                int vBottom = bottom - mDivider.getIntrinsicHeight();
                verticalDivider.setBounds(vLeft, vTop, vRight, vBottom);
                verticalDivider.draw(canvas);
            }

            int actualPosition = parent.getChildAdapterPosition(child);
            // A child being removed can report NO_POSITION (-1), which never satisfies this test.
            if(actualPosition >= itemCount - spanCount) {
                bottom = 0;
            }

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
