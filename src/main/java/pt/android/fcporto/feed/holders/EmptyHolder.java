/*
 * Bare holder built without a click listener; it adds no binding.
 */
package pt.android.fcporto.feed.holders;

import android.view.View;

public class EmptyHolder extends FeedHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
