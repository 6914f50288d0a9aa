/*
 * Common RecyclerView.ViewHolder base for the holders in this package. Its package-private
 * constructor keeps subclassing within the package.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GameTeamsViewHolder extends RecyclerView.ViewHolder {
    GameTeamsViewHolder(View itemView) {
        super(itemView);
    }
}
