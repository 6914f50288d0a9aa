/*
 * Binds a separator row: its title in the app language and a divider line shown only for the
 * period-start subtype.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameLiveSeparatorViewHolder extends GameLiveViewHolder {

    TextView label;
    View line;

    public GameLiveSeparatorViewHolder(View view) {
        super(view);

        label = view.findViewById(R.id.game_area_live_item_separator_label);
        line = view.findViewById(R.id.game_area_live_item_separator_line);
    }

    public void bind(GameLiveEvent event) {
        // The text is cleared when there is no title, so a recycled row never keeps an earlier
        // separator's label.
        if (event.getTitle() != null) label.setText(event.getTitle().getLocalizedValue());
        else label.setText("");

        // Subtype "1" shows the divider line; any other value hides it. A null subtype hides
        // it too.
        if(GameAreaLiveGlobals.SUBTYPE_SEPARATOR_PERIOD_START.equalsIgnoreCase(event.getSubtype())) {
            line.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.GONE);
        }
    }

}
