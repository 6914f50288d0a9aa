// Stand-in for the Flipboard bottom sheet: a FrameLayout that shows a given view at its bottom,
// over its own content and a dimmed backdrop (a tap on the backdrop dismisses the sheet), and
// calls the dismissed listeners when the sheet goes away.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {

    private final List<OnSheetDismissedListener> mDismissedListeners = new ArrayList<>();
    private final View mDim;
    private View mSheetView;
    private float mPeekTranslation;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDim = new View(context);
        mDim.setBackgroundColor(0x80000000);
        mDim.setOnClickListener(v -> dismissSheet());
    }

    public void showWithSheetView(View sheetView) {
        if (mSheetView != null) {
            removeView(mSheetView);
        }
        if (mDim.getParent() == null) {
            addView(mDim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mSheetView = sheetView;
        ViewGroup.LayoutParams params = sheetView.getLayoutParams();
        addView(sheetView, new LayoutParams(params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheetView.setTranslationY(0);
    }

    /** Slides the sheet down so that only its top peek translation (setPeekSheetTranslation) shows. */
    public void peekSheet() {
        mSheetView.setTranslationY(Math.max(0, mSheetView.getHeight() - mPeekTranslation));
    }

    public void setPeekSheetTranslation(float peekTranslation) {
        mPeekTranslation = peekTranslation;
    }

    public View getSheetView() {
        return mSheetView;
    }

    public boolean isSheetShowing() {
        return mSheetView != null;
    }

    public void dismissSheet() {
        if (mSheetView == null) {
            return;
        }
        // Removal and the listener calls happen at once here; the library animates the sheet away
        // first and calls the listeners when that ends.
        removeView(mSheetView);
        removeView(mDim);
        mSheetView = null;
        for (OnSheetDismissedListener listener : new ArrayList<>(mDismissedListeners)) {
            listener.onDismissed(this);
        }
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        mDismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        mDismissedListeners.remove(listener);
    }
}
