// Stand-in for the Cast companion library's mini playback controller that layouts hold. It
// shows only while casting, so here it stays hidden.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MiniController extends FrameLayout {

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
