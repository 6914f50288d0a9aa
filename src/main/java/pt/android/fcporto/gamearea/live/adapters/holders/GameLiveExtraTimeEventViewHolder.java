/*
 * Binds a two-sided event row that also shows a score, placing the event on the home half, the
 * away half, or neither, according to its side.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.adapters.GameLiveMultimediaInterface;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameLiveExtraTimeEventViewHolder extends GameLiveDoubleSideViewHolder {

    private TextView result;

    public GameLiveExtraTimeEventViewHolder(View itemView, GameLiveMultimediaInterface multimediaInterface) {
        super(itemView, multimediaInterface);

        result = itemView.findViewById(R.id.game_area_live_item_event_result);
    }

    /**
     * Empty or missing scores show as "0" in common_score_pattern. The side is matched ignoring
     * case against SIDE_HOME and SIDE_AWAY; a null or any other side gives the neutral layout.
     */
    @Override
    public void bind(final GameLiveEvent event) {
        // Result
        String score = itemView.getContext().getString(
                R.string.common_score_pattern,
                TextUtils.isEmpty(event.getHomeTeamScore()) ? "0" : event.getHomeTeamScore(),
                TextUtils.isEmpty(event.getAwayTeamScore()) ? "0" : event.getAwayTeamScore());

        result.setText(score);

        // Home side
        if (event.getSide() != null && event.getSide().equalsIgnoreCase(GameAreaLiveGlobals.SIDE_HOME)) {
            bindRegularHomeViewHolder(event);
        } else if (event.getSide() != null && event.getSide().equalsIgnoreCase(GameAreaLiveGlobals.SIDE_AWAY)) {
            bindRegularAwayViewHolder(event);
        } else {
            bindNeutralViewHolder();
        }
    }

    /**
     * Hides both halves while keeping their space, so only the score remains; titles and icons are
     * left untouched.
     */
    private void bindNeutralViewHolder() {
        awayContainer.setVisibility(View.INVISIBLE);
        awaySubtitle.setVisibility(View.GONE);
        awayVideoLabel.setVisibility(View.GONE);

        homeContainer.setVisibility(View.INVISIBLE);
        homeSubtitle.setVisibility(View.GONE);
        homeVideoLabel.setVisibility(View.GONE);
    }
}
