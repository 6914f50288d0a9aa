/*
 * A single flag, true by default, gates three hooks. Refusing nested scrolls keeps behaviors from
 * reacting to a child's scrolling, and returning false from intercept and touch keeps the layout
 * from taking drags.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout whose scrolling (nested scrolls and drags of its children's behaviors, such as
 * a collapsing app bar) can be switched off.
 */
public class BlockingCoordinatorLayout extends CoordinatorLayout {

    private boolean mAllowForScroll = true;

    public BlockingCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public BlockingCoordinatorLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowForScroll(boolean allowForScroll) {
        mAllowForScroll = allowForScroll;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // When the flag is false, a child's scroll is never offered to the behaviors, so, for
        // example, an app bar stays put.
        return mAllowForScroll && super.onStartNestedScroll(child, target, axes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false, nothing is intercepted, so touches stay with the children.
        return mAllowForScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is false, nothing is consumed here, so the event goes back up to the
        // parent.
        return mAllowForScroll && super.onTouchEvent(ev);
    }
}
