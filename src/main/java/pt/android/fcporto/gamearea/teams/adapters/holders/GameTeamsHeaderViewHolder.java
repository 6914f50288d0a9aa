/*
 * Binds a two-label header row. It can show the short names of the two roles' teams, one per side,
 * or show a single title that takes the whole row while the right label is hidden.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.teams.models.IntervenerRole;

public class GameTeamsHeaderViewHolder extends GameTeamsViewHolder {

    private TextView txtRightHeaderTitle;

    private TextView txtLeftHeaderTitle;

    public GameTeamsHeaderViewHolder(View itemView) {
        super(itemView);
        txtLeftHeaderTitle = itemView.findViewById(R.id.list_item_header_left_label);
        txtRightHeaderTitle = itemView.findViewById(R.id.list_item_header_right_label);
    }

    /**
     * Each side is set only when its role and that role's team both exist. A missing side leaves
     * that label's current text unchanged.
     */
    public void bind(Pair<IntervenerRole, IntervenerRole> teams) {
        if (teams != null) {
            if (teams.first != null && teams.first.getTeam() != null) {
                txtLeftHeaderTitle.setText(teams.first.getTeam().getShortName());
            }
            if (teams.second != null && teams.second.getTeam() != null) {
                txtRightHeaderTitle.setText(teams.second.getTeam().getShortName());
            }
        }
    }

    public void bind(String title) {
        txtLeftHeaderTitle.setText(title);
        // A weight of 1 on the left label's LinearLayout params lets it take the row's spare width
        // once the right label is GONE. The cast requires the label to sit directly in a
        // LinearLayout.
        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) txtLeftHeaderTitle.getLayoutParams();
        headerLayoutParams.weight = 1;
        txtLeftHeaderTitle.setLayoutParams(headerLayoutParams);
        txtRightHeaderTitle.setVisibility(View.GONE);
    }

}
