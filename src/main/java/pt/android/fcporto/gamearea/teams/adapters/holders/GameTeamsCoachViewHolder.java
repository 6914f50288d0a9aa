/*
 * Fills a coach row from a pair of roles, putting the first role's name in the left text view and
 * the second role's name in the right one.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.teams.models.IntervenerRole;

public class GameTeamsCoachViewHolder extends GameTeamsViewHolder {

    private TextView txtRightCoachName;

    private TextView txtLeftCoachName;

    public GameTeamsCoachViewHolder(View itemView) {
        super(itemView);
        txtLeftCoachName = itemView.findViewById(R.id.coach_name_left);
        txtRightCoachName = itemView.findViewById(R.id.coach_name_right);
    }

    /**
     * Both members of the pair must be non-null, because their names are read with no check.
     */
    public void bind(Pair<IntervenerRole, IntervenerRole> team) {

        txtLeftCoachName.setText(team.first.getName());
        txtRightCoachName.setText(team.second.getName());

    }

}
