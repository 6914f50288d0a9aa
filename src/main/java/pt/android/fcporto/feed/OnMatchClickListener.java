/*
 * Callbacks for a tap on a match item or on one of its actions.
 */
package pt.android.fcporto.feed;

import android.view.View;

import pt.android.fcporto.models.Fixture;

public interface OnMatchClickListener {
    void onItemClick(View view, Fixture item);

    void onItemActionClick(View view, Fixture item, int action);
}
