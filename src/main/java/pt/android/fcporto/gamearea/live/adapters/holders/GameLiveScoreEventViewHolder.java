/*
 * Shows a score-change row with both team badges and the current score. The badge URLs are fixed
 * when the holder is built, so every bind reloads the same two images and only the score text
 * depends on the event. The score is formatted through a string resource pattern that takes the
 * home score first and the away score second.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameLiveScoreEventViewHolder extends GameLiveViewHolder {

    private ImageView homeIcon;
    private ImageView awayIcon;
    private TextView score;

    private String mHomeTeamBadge;
    private String mAwayTeamBadge;

    public GameLiveScoreEventViewHolder(View view, String homeTeamBadge, String awayTeamBadge) {
        super(view);

        mHomeTeamBadge = homeTeamBadge;
        mAwayTeamBadge = awayTeamBadge;

        homeIcon = view.findViewById(R.id.game_area_live_item_goal_home_icon);
        awayIcon = view.findViewById(R.id.game_area_live_item_goal_away_icon);
        score = view.findViewById(R.id.game_area_live_item_goal_score);
    }

    public void bind(GameLiveEvent event) {

        loadBadge(homeIcon, mHomeTeamBadge);
        loadBadge(awayIcon, mAwayTeamBadge);

        // A missing score becomes "0". For example, home "2" and an empty away score fill the
        // pattern with "2" and "0".
        String mHomeScore = (TextUtils.isEmpty(event.getHomeTeamScore())) ? "0" : event.getHomeTeamScore();
        String mAwayScore = (!TextUtils.isEmpty(event.getAwayTeamScore())) ? event.getAwayTeamScore() : "0";

        String text = score.getContext().getString(R.string.common_score_pattern,
                                                    mHomeScore,
                                                    mAwayScore
        );

        score.setText(text);
    }

    /**
     * Loads only when the view's context is itself an Activity that is neither finishing nor
     * destroyed, because Glide rejects loads for a destroyed activity. In any other case nothing
     * is loaded and the ImageView keeps whatever it showed before.
     */
    private void loadBadge(final ImageView target, final String url) {
        Activity activity;

        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity)context;
        } else {
            activity = null;
        }

        if (activity != null) {
            if (!activity.isFinishing()) {
                if (!activity.isDestroyed()) {
                    // The dimension resource is converted to whole pixels and used for both width
                    // and height, so Glide decodes the badge as a square of that size.
                    int dimen = activity.getResources().getDimensionPixelSize(R.dimen.game_area_live_item_goal_badge_size);
                    Glide.with(activity)
                            .load(url).placeholder(R.drawable.team_badge_placeholder_normal)
                            .override(dimen, dimen)
                            .into(target);
                }
            }
        }
    }

}
