/*
 * Extends the game holder for a finished fixture by adding a coloured score line and optional
 * penalty scores. bind lets FeedItemGameHolder fill its views first, then writes the score built
 * by getMatchScore and shows or hides the two penalty labels. Team colouring follows one rule in
 * every case: a team whose getIsMain() returns 1 is drawn in blue_normal, and any other team in
 * black. getMatchDate is overridden to shape the date text.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.utils.ColorUtils;

/**
 * Use this holder if the match has already finished (there is a valid score).
 */
public class FeedItemPastGameHolder extends FeedItemGameHolder {

    private final TextView matchScore;
    private final TextView homeTeamPenaltiesScore;
    private final TextView awayTeamPenaltiesScore;

    public FeedItemPastGameHolder(View itemView,
                                  FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        matchScore = (TextView) itemView.findViewById(R.id.match_hour_or_result);
        homeTeamPenaltiesScore = (TextView) itemView.findViewById(R.id.home_penalties_score);
        awayTeamPenaltiesScore = (TextView) itemView.findViewById(R.id.away_penalties_score);
    }

    @Override
    public void bind(FeedItem item) {
        super.bind(item);
        Context context = itemView.getContext();
        Fixture source = (Fixture) item.getSourceConverted();

        // Spans let the home and away numbers carry different colours within a single TextView.
        matchScore.setText(getMatchScore(matchScore.getContext(), source));

        // Penalties appear only when both sides have a non-empty value; if either is missing, both
        // labels are hidden.
        boolean hasValidPenaltiesScore = !TextUtils.isEmpty(source.getHomeTeamPenaltiesScore()) &&
                !TextUtils.isEmpty(source.getAwayTeamPenaltiesScore());

        if (hasValidPenaltiesScore) {
            homeTeamPenaltiesScore.setText(context.getString(R.string.feed_header_item_penalties_score_text,
                    source.getHomeTeamPenaltiesScore()));
            awayTeamPenaltiesScore.setText(context.getString(R.string.feed_header_item_penalties_score_text,
                    source.getAwayTeamPenaltiesScore()));

            // The same main-team colouring as the regular score, applied to each label separately.
            if (source.getHomeTeam().getIsMain() == 1) {
                homeTeamPenaltiesScore.setTextColor(ColorUtils.getColor(context, R.color.blue_normal));
            } else {
                homeTeamPenaltiesScore.setTextColor(ColorUtils.getColor(context, R.color.black));
            }

            if (source.getAwayTeam().getIsMain() == 1) {
                awayTeamPenaltiesScore.setTextColor(ColorUtils.getColor(context, R.color.blue_normal));
            } else {
                awayTeamPenaltiesScore.setTextColor(ColorUtils.getColor(context, R.color.black));
            }

            homeTeamPenaltiesScore.setVisibility(View.VISIBLE);
            awayTeamPenaltiesScore.setVisibility(View.VISIBLE);
        } else {
            // Hiding both labels also removes penalties left from an earlier fixture when this
            // view is reused.
            homeTeamPenaltiesScore.setVisibility(View.GONE);
            awayTeamPenaltiesScore.setVisibility(View.GONE);
        }
    }

    /**
     * The home span covers the first homeScore.length() characters, so the format string must
     * start with the home score. The away span is found with lastIndexOf, which picks the trailing
     * match. For "2" and "1" formatted as "2 - 1", home covers 0 to 1 and away covers 4 to 5. For
     * "1" and "1", the away span still lands on the last "1".
     */
    private SpannableStringBuilder getMatchScore(Context context, Fixture source) {
        String homeScore = source.getHomeTeamScore();
        String awayScore = source.getAwayTeamScore();
        String scoreComplete = context.getString(R.string.match_score_format, homeScore, awayScore);
        SpannableStringBuilder ssb = new SpannableStringBuilder(scoreComplete);
        ssb.setSpan(new ForegroundColorSpan(getScoreColor(context, source.getHomeTeam().getIsMain() == 1)), 0, homeScore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getScoreColor(context, source.getAwayTeam().getIsMain() == 1)), ssb.toString().lastIndexOf(awayScore), ssb.toString().lastIndexOf(awayScore) + awayScore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Returns blue_normal for the main team and black otherwise.
     */
    private int getScoreColor(Context context, boolean isMain) {
        return ColorUtils.getColor(context, isMain ? R.color.blue_normal : R.color.black);
    }

    @Override
    protected String getMatchDate(Context context, Fixture source) {
        // When applyTimeOffset is true, the weekday is followed directly by day/month and a time
        // written as hours, a literal h, then minutes; the leading space in the pattern separates
        // it from the weekday. Otherwise only day/month is shown, joined to the weekday through
        // the match_date_format string.
        if (source.applyTimeOffset()) {
            String matchDate = source.getFormattedDate(" dd/MM, HH'h'mm");
            return source.getWeekDay(context).concat(matchDate);
        } else {
            String matchDate = source.getFormattedDate("dd/MM");
            return context.getString(R.string.match_date_format, source.getWeekDay(context), matchDate);
        }
    }
}
