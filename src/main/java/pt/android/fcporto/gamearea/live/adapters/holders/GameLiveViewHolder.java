/*
 * Common base for the live-event holders; bind does nothing here, so each subclass overrides it to
 * draw its row.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

/**
 * Base ViewHolder class.
 */
public class GameLiveViewHolder extends RecyclerView.ViewHolder {

    public GameLiveViewHolder(View view) {
        super(view);
    }

    public void bind(GameLiveEvent event) {}

}
