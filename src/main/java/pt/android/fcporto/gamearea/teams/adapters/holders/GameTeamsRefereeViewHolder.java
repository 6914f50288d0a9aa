/*
 * Shows one referee's type and name, with a divider controlled by the adapter listener's
 * lastReferee check at the row's current adapter position.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.teams.adapters.GameTeamsAdapter;
import pt.android.fcporto.gamearea.teams.models.RefereeRole;

public class GameTeamsRefereeViewHolder extends GameTeamsViewHolder {

    private TextView txtRefereeType;

    private TextView txtRefereeName;

    private View divider;

    private GameTeamsAdapter.Listener mInterface;

    public GameTeamsRefereeViewHolder(View itemView, GameTeamsAdapter.Listener mInterface) {
        super(itemView);
        txtRefereeType = itemView.findViewById(R.id.referee_type_label);
        txtRefereeName = itemView.findViewById(R.id.referee_name);
        divider = itemView.findViewById(R.id.divider);
        this.mInterface = mInterface;
    }

    /**
     * referee must not be null, because its type and name are read directly.
     */
    public void bind(RefereeRole referee) {

        txtRefereeType.setText(referee.getType());
        txtRefereeName.setText(referee.getName());

        // Without a listener this is false. The divider shows only for the last referee; other
        // rows set it INVISIBLE, which keeps its space in the layout.
        boolean lastReferee = mInterface != null && mInterface.lastReferee(getAdapterPosition());

        divider.setVisibility(lastReferee ? View.VISIBLE : View.INVISIBLE);

    }

}
