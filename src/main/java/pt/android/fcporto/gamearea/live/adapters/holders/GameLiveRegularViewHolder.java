/*
 * Formats a live-match event's minute label and then draws it on the home side, the away side or
 * neither side of the two-sided row layout, choosing by the event's side value. The side-specific
 * drawing is done by the inherited bindRegularHomeViewHolder and bindRegularAwayViewHolder. The
 * containers, subtitles and video labels it toggles are fields of the parent holder.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.adapters.GameLiveMultimediaInterface;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

/**
 * ViewHolder to bind regular {@link pt.android.fcporto.gamearea.live.models.GameLiveEvent}
 */
public class GameLiveRegularViewHolder extends GameLiveDoubleSideViewHolder {

    private TextView minutes;

    public GameLiveRegularViewHolder(View view, GameLiveMultimediaInterface listener) {
        super(view, listener);

        minutes = view.findViewById(R.id.game_area_live_item_event_minute);
    }

    @Override
    public void bind(final GameLiveEvent event) {
        // Minute
        String minute = (TextUtils.isEmpty(event.getSide()) || event.getSide().equalsIgnoreCase(GameAreaLiveGlobals.SIDE_NONE)) ? "+" : "";
        // Events with a null, empty or none side get a "+" prefix. A side of "none" with minute
        // "45" gives "+45'", and a home event with "12" gives "12'". An empty minute discards the
        // prefix and gives "+0'" for any side.
        minute = (!TextUtils.isEmpty(event.getMinute())) ? minute.concat(event.getMinute()) : "+0";
        minute = minute.concat("'");
        minutes.setText(minute);

        // Sides are matched case-insensitively, so null or any value other than home or away falls
        // through to the neutral layout.
        if (event.getSide() != null && event.getSide().equalsIgnoreCase(GameAreaLiveGlobals.SIDE_HOME)) {
            bindRegularHomeViewHolder(event);
        } else if (event.getSide() != null && event.getSide().equalsIgnoreCase(GameAreaLiveGlobals.SIDE_AWAY)) {
            bindRegularAwayViewHolder(event);
        } else {
            bindNeutralViewHolder();
        }
    }

    /**
     * Hides both {@link #homeContainer} and {@link #awayContainer}
     */
    private void bindNeutralViewHolder() {
        // Containers are INVISIBLE rather than GONE, so the row keeps their space, while the
        // subtitles and video labels are removed with GONE.
        awayContainer.setVisibility(View.INVISIBLE);
        awaySubtitle.setVisibility(View.GONE);
        awayVideoLabel.setVisibility(View.GONE);

        homeContainer.setVisibility(View.INVISIBLE);
        homeSubtitle.setVisibility(View.GONE);
        homeVideoLabel.setVisibility(View.GONE);
    }

}
