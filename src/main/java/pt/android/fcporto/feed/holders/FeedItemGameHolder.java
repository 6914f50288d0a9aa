/*
 * Binds a fixture row: short team names, badge thumbnails, a formatted date line and the
 * competition name. bind casts the item's converted source to Fixture, so only fixture items may
 * reach it, and it resets the match container's side margins on every bind. Helpers supply
 * fallbacks: an undetermined-date string, a null competition name and a placeholder badge.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Media;

public class FeedItemGameHolder extends FeedHolder {

    private ConstraintLayout matchInfoContainer;
    private ImageView homeTeamBadge;
    private ImageView awayTeamBadge;
    private TextView homeTeamName;
    private TextView awayTeamName;
    private TextView fixtureInfoDate;
    private TextView competitionName;

    /**
     * Package-private, so subclasses in this package, such as the future game holder, build it.
     */
    FeedItemGameHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);

        matchInfoContainer = itemView.findViewById(R.id.feed_item_match_info_container);
        homeTeamBadge = itemView.findViewById(R.id.home_team_logo);
        homeTeamName = itemView.findViewById(R.id.home_team_name);
        awayTeamBadge = itemView.findViewById(R.id.away_team_logo);
        awayTeamName = itemView.findViewById(R.id.away_team_name);
        competitionName = itemView.findViewById(R.id.match_competition_name);
        fixtureInfoDate = itemView.findViewById(R.id.match_date);
    }

    @Override
    public void bind(FeedItem item) {
        Fixture game = (Fixture) item.getSourceConverted();

        // Both side margins use the same feed padding value in pixels.
        int leftRightMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_list_padding_horizontal);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) matchInfoContainer.getLayoutParams();
        layoutParams.leftMargin = leftRightMargin;
        layoutParams.rightMargin = leftRightMargin;

        // getHomeTeam and getAwayTeam must be non-null here.
        homeTeamName.setText(game.getHomeTeam().getShortName());
        awayTeamName.setText(game.getAwayTeam().getShortName());

        loadBadge(game.getHomeTeam().getBadge(), homeTeamBadge);
        loadBadge(game.getAwayTeam().getBadge(), awayTeamBadge);

        fixtureInfoDate.setText(getMatchDate(fixtureInfoDate.getContext(), game));

        competitionName.setText(getCompetitionName(game));
    }

    @Nullable
    private String getCompetitionName(Fixture game) {
        Competition competition = game.getCompetition();
        if (competition == null) {
            return null;
        }

        // Prefers the top-level competition's name; e.g. a top level with an empty name falls back
        // to the competition's own name, and both empty gives null.
        if (competition.getTopLevel() != null && !TextUtils.isEmpty(competition.getTopLevel().getName())) {
            return competition.getTopLevel().getName();
        } else if (!TextUtils.isEmpty(competition.getName())) {
            return competition.getName();
        } else {
            return null;
        }
    }

    /**
     * Protected, so subclasses may override the date line.
     */
    protected String getMatchDate(Context context, Fixture game) {
        if (TextUtils.isEmpty(game.getDate())) {
            return context.getString(R.string.fixture_fragment_list_item_date_undetermined);
        }
        // The pattern starts with a space; the result and the weekday fill match_date_format.
        String date = game.getFormattedDate(" dd/MM");
        return context.getString(R.string.match_date_format, game.getWeekDay(context), date);
    }

    private void loadBadge(Media media, ImageView imageView) {

        // A null media gives a null url, which Glide's fallback drawable covers.
        String badgeUrl = media != null ? media.getThumb() : null;

        // Decoded at a fixed square size from Globals and fit inside the view without cropping.
        Glide.with(imageView.getContext())
                .load(badgeUrl)
                .override(Globals.GAME_AREA_BADGE_SIZE, Globals.GAME_AREA_BADGE_SIZE)
                .placeholder(R.drawable.team_badge_placeholder_normal)
                .fallback(R.drawable.team_badge_placeholder_normal)
                .fitCenter()
                .into(imageView);
    }
}
