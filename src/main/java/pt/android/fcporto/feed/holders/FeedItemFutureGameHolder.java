/*
 * Extends the game row with a start time, set after the shared teams, badges and date are bound.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.Fixture;

public class FeedItemFutureGameHolder extends FeedItemGameHolder {

    private TextView matchStartTime;

    public FeedItemFutureGameHolder(View view, FeedHolderClicks listener) {
        super(view, listener);

        matchStartTime = view.findViewById(R.id.match_hour_or_result);
    }

    @Override
    public void bind(FeedItem item) {
        super.bind(item);
        Context context = itemView.getContext();

        Fixture game = (Fixture) item.getSourceConverted();

        String timeText = "";

        if (!TextUtils.isEmpty(game.getDate())) {
            // With a date set, applyTimeOffset chooses between the "HH:mm" time and a no-hour
            // string; trim drops surrounding spaces.
            timeText = game.applyTimeOffset() ? game.getFormattedDate("HH:mm") : context.getString(R.string.common_game_without_hour);
            matchStartTime.setText(timeText.trim());
        } else {
            // Clearing the text keeps a recycled holder from showing the previous game's time.
            matchStartTime.setText("");
        }
    }
}
