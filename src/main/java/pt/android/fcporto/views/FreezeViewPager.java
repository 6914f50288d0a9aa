/*
 * Both touch hooks return false while the flag is off, so the pager neither intercepts nor handles
 * drags.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be frozen; pages can still be changed in code.
 */
public class FreezeViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public FreezeViewPager(Context context) {
        super(context);
    }

    public FreezeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the children's touches with the children.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also stops the pager from consuming any drag that reaches it
        // directly.
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
