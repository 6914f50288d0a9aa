/*
 * Gives every list item, the last one included, a fixed extra offset below it, so RecyclerView
 * leaves that many blank pixels after each child.
 */
package pt.android.fcporto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed vertical gap (in px) below each list item.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is set; the other sides keep whatever value RecyclerView passed in.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
