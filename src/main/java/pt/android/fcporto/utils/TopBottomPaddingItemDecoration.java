/*
 * Adds a fixed extra gap above the first item and below the last item of a RecyclerView, and
 * leaves every other item's offsets untouched.
 */
package pt.android.fcporto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pt.android.fcporto.ContextProvider;
import pt.fenvenor.utils.TPToolsUtils;

public class TopBottomPaddingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Converted from 10 dp to pixels once, when the class loads, so ContextProvider must already
     * hold the app context by then.
     */
    private static final int OFFSET = TPToolsUtils.dpToPx(ContextProvider.getAppContext().getResources(), 10);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position == 0)
            outRect.top = OFFSET;

        // With a single item, position 0 is also the last, so that item gets both gaps.
        if (position == parent.getAdapter().getItemCount() - 1)
            outRect.bottom = OFFSET;
    }
}
