/*
 * Fills a recycled live-stream row from a StreamMedia and a player that the caller owns and passes
 * in. The holder only attaches that player to its view and mutes it. The title falls back to the
 * app name when the stream has none. The elapsed-time label is hidden when its text is empty, and
 * the viewer count is hidden below Globals.STREAMING_MIN_VIEWERS.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.StreamMedia;

/**
 * Pinned live-stream row: the muted preview player the feed drives, the stream title, the time
 * since it started and the viewer count (shown from 100 viewers on).
 */
public class FeedItemStreamHolder extends FeedHolder {

    private final PlayerView playerView;
    private final TextView title;
    private final TextView time;
    private final TextView viewers;

    public FeedItemStreamHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);

        playerView = itemView.findViewById(R.id.feed_item_stream_player);
        title = itemView.findViewById(R.id.feed_item_stream_title);
        time = itemView.findViewById(R.id.feed_item_stream_time);
        viewers = itemView.findViewById(R.id.feed_item_stream_viewers);
        // With the controller off, the preview shows no playback controls, so the row cannot pause
        // or seek it.
        playerView.setUseController(false);
    }

    public void bind(StreamMedia streamMedia, SimpleExoPlayer videoPlayer) {
        if (streamMedia == null) {
            return;
        }
        Context context = itemView.getContext();
        // A null player is handed to the view as it is; only the muting below is guarded against
        // null.
        playerView.setPlayer(videoPlayer);
        if (videoPlayer != null) {
            // The volume is zeroed on every bind, so whatever volume the player had before, it
            // plays silently in this row.
            videoPlayer.setVolume(0f);
        }

        title.setText(streamMedia.getTitle() != null
                ? streamMedia.getTitle().getLocalizedValue()
                : context.getString(R.string.app_name));

        String timePassed = streamMedia.getTimePassed(context);
        // Visibility and text are both set on each bind, because a recycled row may still hold the
        // previous stream's state.
        time.setVisibility(TextUtils.isEmpty(timePassed) ? View.GONE : View.VISIBLE);
        time.setText(timePassed);

        // The test is strict, so a count equal to the threshold is shown.
        if (streamMedia.getViewers() < Globals.STREAMING_MIN_VIEWERS) {
            viewers.setVisibility(View.GONE);
        } else {
            viewers.setVisibility(View.VISIBLE);
            viewers.setText(String.valueOf(streamMedia.getViewers()));
        }
    }
}
