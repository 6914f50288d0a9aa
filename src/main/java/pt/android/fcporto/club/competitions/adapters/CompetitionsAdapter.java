/*
 * Builds the rows of a competitions list for a RecyclerView, where each row shows one
 * CompetitionSummary as a stage cell and, when it has upcoming fixtures, a next-match cell. Each
 * bind empties the row's LinearLayout and rebuilds both cells from freshly inflated layouts, so
 * nothing from a recycled row is kept. The next-match details follow a round format derived from
 * the competition type and the number of upcoming fixtures: one fixture's score or date, one entry
 * per leg, or a win tally. Sticky headers are keyed by competition id, and their icons load
 * through Glide with an optional callback once drawn. Clicks report the summary's current index in
 * the list and, for the match cell, the opponent team.
 */
package pt.android.fcporto.club.competitions.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.CompetitionSummary;
import pt.android.fcporto.models.CompetitionType;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Rank;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.StickyHeaderAdapter;
import pt.android.fcporto.utils.Utils;

/**
 * <p>
 * Adapter to show a Competitions list
 */
public class CompetitionsAdapter extends RecyclerView.Adapter<CompetitionsAdapter.ViewHolder>
        implements StickyHeaderAdapter<CompetitionsAdapter.HeaderViewHolder> {
    /**
     * Layout used for the next-match details. getRoundFormat picks one from the competition type
     * and how many upcoming fixtures the summary holds.
     */
    private enum ROUND_FORMAT {
        LEAGUE,
        TWO_LEGGED_TIE,
        BEST_OF_PLAYOFF
    }

    /**
     * Used to inflate, read strings and start Glide. Header icons load only when it is a
     * SuperActivity and an Activity that is still alive, and team badges only when it is a live
     * SuperActivity.
     */
    private Context mContext;
    /**
     * Stored by reference, so rows, header ids and click positions are all read from the caller's
     * list. A null list gives an adapter with no rows.
     */
    private List<CompetitionSummary> mSummaries;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private Resources mResources;
    /**
     * Optional: it stays null until setHeaderImageInterface is called, and its one use checks for
     * null.
     */
    private OnHeaderImageInterface mOnHeaderImage;

    /**
     * The inflater and resources are taken from the given context once and reused for every row.
     */
    public CompetitionsAdapter(Context context, List<CompetitionSummary> data, OnItemClickListener listener) {
        this.mContext = context;
        this.mSummaries = data;
        this.mItemClickListener = listener;
        this.mInflater = LayoutInflater.from(context);
        this.mResources = context.getResources();
    }

    @Override
    public int getItemCount() {
        // With a null list this reports zero rows, so RecyclerView never calls the methods that
        // index into mSummaries.
        return mSummaries == null ? 0 : mSummaries.size();
    }

    private CompetitionSummary getItem(int position) {
        return mSummaries.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose summaries share a competition id return the same header id, which is what
        // groups them under one header.
        return Long.valueOf(mSummaries.get(position).getCompetition().getId());
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.competitions_list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        setCompetitionHeaderData(viewHolder, getItem(position));
    }

    public void setHeaderImageInterface(OnHeaderImageInterface listener) {
        this.mOnHeaderImage = listener;
    }

    /**
     * Header holder. The matches and points headings it holds are toggled per summary in
     * setCompetitionHeaderData.
     */
    class HeaderViewHolder extends ViewHolder {
        private TextView competitionName;
        private TextView competitionMatches;
        private TextView competitionPoints;
        private ImageView competitionIcon;

        HeaderViewHolder(View itemView) {
            super(itemView);
            competitionName = (TextView) itemView.findViewById(R.id.competitions_header_competition_name);
            competitionMatches = (TextView) itemView.findViewById(R.id.competitions_header_competition_matches);
            competitionPoints = (TextView) itemView.findViewById(R.id.competitions_header_competition_points);
            competitionIcon = (ImageView) itemView.findViewById(R.id.competitions_header_competition_pic);
        }

    }

    /**
     * Returns without touching the views when the summary or its competition is null, so the
     * header keeps whatever it was last bound with.
     */
    private void setCompetitionHeaderData(HeaderViewHolder headerViewHolder, CompetitionSummary summary) {
        if (summary == null || summary.getCompetition() == null) {
            return;
        }

        Competition competition = summary.getCompetition();

        headerViewHolder.competitionName.setText(competition.getName());
        // The matches and points headings appear only when the summary has a ranking, matching the
        // figures the stage cell shows below them.
        headerViewHolder.competitionMatches.setVisibility(summary.hasRanking() ? View.VISIBLE : View.GONE);
        headerViewHolder.competitionPoints.setVisibility(summary.hasRanking() ? View.VISIBLE : View.GONE);

        // Falls back to an empty URL when the competition has no icon object.
        String iconUrl = competition.getIcon() != null ? competition.getIcon().getImage() : "";

        // The icon is only requested for a SuperActivity context; otherwise the icon view is left
        // as it was.
        if (mContext instanceof SuperActivity) {
            loadIcon(headerViewHolder.itemView, headerViewHolder.competitionIcon, iconUrl);
        }
    }

    private void loadIcon(final View itemView, final ImageView competitionIcon, final String iconUrl) {

        // Both override dimensions use this one value, so Glide sizes the request to a square of
        // that many pixels and fitCenter scales the image inside it.
        int minIconSize = mContext.getResources().getDimensionPixelOffset(R.dimen.competitions_list_item_header_picture_min_width);

        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_round_placeholder)
                .error(R.drawable.common_round_placeholder)
                .override(minIconSize, minIconSize)
                .fitCenter();

        // Returning false on failure lets Glide put the error drawable into the view. Returning
        // true on success means Glide does not set the drawable itself, so onResourceReady sets it
        // and then notifies mOnHeaderImage.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Looked up again from itemView by the same id that competitionIcon was found
                // with, so it is the same header icon view.
                ImageView icon = (ImageView) itemView.findViewById(R.id.competitions_header_competition_pic);
                icon.setImageDrawable(resource);

                if (mOnHeaderImage != null) {
                    mOnHeaderImage.onImageLoaded();
                }

                return true;
            }
        };

        // Glide.with rejects a destroyed Activity, so loading is skipped when the context is not
        // an Activity or is finishing or destroyed. The view then keeps its current drawable.
        Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity)
                    .load(iconUrl)
                    .apply(options)
                    .listener(listener)
                    .into(competitionIcon);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one skeleton, and its LinearLayout is filled on each bind.
        View view = mInflater.inflate(R.layout.competitions_list_item_skeleton, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Called after a header icon has been placed in its view.
     */
    public interface OnHeaderImageInterface {
        void onImageLoaded();
    }

    public interface OnItemClickListener {
        /**
         * @param position The position of the item in the adapter array list.
         * @param team     The opponent in the clicked next match, or null when the stage cell was clicked.
         */
        void onItemClick(View view, int position, Team team);
    }

    /**
     * Common base so the adapter's single type parameter covers both ItemViewHolder rows and the
     * sticky HeaderViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the container that the stage and match cells are inserted into on each bind.
     */
    public class ItemViewHolder extends ViewHolder {
        private LinearLayout linear;

        ItemViewHolder(View itemView) {
            super(itemView);

            linear = (LinearLayout) itemView.findViewById(R.id.linear);
        }

        /**
         * Must run before cells are added. Holders are recycled, so without it cells from an
         * earlier bind would remain and the fixed insert indexes 0 and 1 would land among them.
         */
        void cleanHolder() {
            linear.removeAllViews();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast below holds because onCreateViewHolder only ever creates ItemViewHolder
        // instances.
        final CompetitionSummary summary = mSummaries.get(position);
        setCompetitionSummaryData((ItemViewHolder) holder, summary);
    }

    /**
     * Order matters: the stage cell goes in at index 0 before the match cell is inserted at index
     * 1. ViewGroup.addView throws for an index above the child count, so index 1 would fail on an
     * empty container.
     */
    private void setCompetitionSummaryData(ItemViewHolder viewHolder, CompetitionSummary summary) {
        if (summary == null) {
            return;
        }

        viewHolder.cleanHolder();

        addCompetitionStageCell(viewHolder, summary);
        addCompetitionMatchCell(viewHolder, summary);
    }

    private void addCompetitionStageCell(ItemViewHolder viewHolder, CompetitionSummary summary) {
        // Inflated against linear only to get matching layout params. Passing false keeps it
        // unattached until addView at the end of this method.
        View stageCell = mInflater.inflate(R.layout.competitions_partial_list_item_stage, viewHolder.linear, false);

        // The position is looked up at click time with indexOf, so it follows the summary if the
        // list changed after binding. A summary no longer in the list gives -1 and the click is
        // dropped. A null team marks this as a stage click.
        stageCell.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                int position = mSummaries.indexOf(summary);
                if (position != -1) {
                    mItemClickListener.onItemClick(v, position, null);
                }
            }
        });

        TextView stageName = (TextView) stageCell.findViewById(R.id.competitions_list_item_competition_stage);
        TextView teamPosition = (TextView) stageCell.findViewById(R.id.competitions_list_item_team_position);
        TextView teamMatches = (TextView) stageCell.findViewById(R.id.competitions_list_item_team_matches);
        TextView teamPoints = (TextView) stageCell.findViewById(R.id.competitions_list_item_team_points);

        // Stage text comes from the competition stage when it has one. Without a stage, nothing is
        // shown when a ranking or an upcoming fixture fills the row; otherwise the no-information
        // message appears. For example, a summary with no stage, no ranking and no fixtures shows
        // that message.
        String stageNameText = "";
        if (!TextUtils.isEmpty(summary.getCompetition().getStage())) {
            stageNameText = summary.getCompetition().getStage();
        } else if (summary.hasRanking() || summary.hasUpcoming()) {
            stageNameText = "";
        } else {
            stageNameText = mContext.getString(R.string.competitions_list_item_no_info);
        }

        if (TextUtils.isEmpty(stageNameText)) {
            stageName.setVisibility(View.GONE);
        } else {
            stageName.setVisibility(View.VISIBLE);
            stageName.setText(stageNameText);
        }

        // Ranking figures are shown only for non-knockout competitions that have a ranking.
        // Otherwise these views keep what the freshly inflated layout holds.
        if ((summary.getCompetition().getCompetitionType().getCode() != CompetitionType.Code.KNOCKOUT)
                && summary.hasRanking()) {
            int mainTeamPosition = getMainTeamPosition(summary);

            // The index is zero-based, so one is added for the ordinal: a main team at index 1 is
            // shown with the ordinal for 2.
            teamPosition.setText(Utils.getOrdinalFor(mContext, mainTeamPosition + 1));

            // getMainTeamPosition returns the ranking size when no team is marked main. In that
            // case this check skips games and points, while the ordinal above shows size plus one.
            if (summary.hasRanking() && mainTeamPosition < summary.getRankings().size()) {
                teamMatches.setText(summary.getRankings().get(mainTeamPosition).getGamesPlayed());
                teamPoints.setText(summary.getRankings().get(mainTeamPosition).getPoints());
            }
            teamMatches.setVisibility(summary.hasRanking() ? View.VISIBLE : View.GONE);
            teamPoints.setVisibility(summary.hasRanking() ? View.VISIBLE : View.GONE);
        }

        viewHolder.linear.addView(stageCell, 0);
    }

    /**
     * Counts ranks up to the first one whose team has getIsMain() equal to 1. With ranks [A,
     * B(main), C] it returns 1; with no main team among three ranks it returns 3. Callers check
     * hasRanking first.
     */
    private int getMainTeamPosition(CompetitionSummary summary) {
        int mainTeamPosition = 0;

        for (Rank rank : summary.getRankings()) {
            if (rank.getTeam().getIsMain() == 1)
                break;

            mainTeamPosition++;
        }

        return mainTeamPosition;
    }

    private void addCompetitionMatchCell(ItemViewHolder viewHolder, CompetitionSummary summary) {
        // No upcoming fixtures means no match cell. This check also keeps getNextMatch, here and
        // in the LEAGUE details, from reading an empty list.
        if (summary.getUpcoming() == null || summary.getUpcoming().isEmpty())
            return;

        Fixture fixture = getNextMatch(summary);

        final Team team;
        // The opponent is the home team when the home team is not the main team, and the away team
        // otherwise.
        if (fixture.getHomeTeam().getIsMain() == 0) {
            team = fixture.getHomeTeam();
        } else {
            team = fixture.getAwayTeam();
        }

        if (team == null) {
            return;
        }

        // Inflated against linear for layout params only. It is added at index 1 once its details
        // are filled.
        View nextMatchCell = mInflater.inflate(R.layout.competitions_partial_list_item_match, viewHolder.linear, false);

        // Same click-time lookup as the stage cell, but the opponent team is passed along.
        nextMatchCell.setOnClickListener(v -> {
            if(mItemClickListener != null) {
                int position = mSummaries.indexOf(summary);
                if(position != -1) {
                    mItemClickListener.onItemClick(v, position, team);
                }
            }
        });

        // The next-match label is shown only when the summary has rankings and the chosen fixture
        // has no score yet.
        setCompetitionMatchCellCommonInfo(nextMatchCell, team,
                summary.getRankings() != null && summary.getRankings().size() > 0
                        && !fixture.hasScore());

        addCompetitionMatchCellDetails(viewHolder, summary, nextMatchCell);

        viewHolder.linear.addView(nextMatchCell, 1);
    }

    private void setCompetitionMatchCellCommonInfo(View nextMatchCell, Team team, boolean showFirstMatchMsg) {
        // Badge size in pixels, used for both override dimensions.
        int sizePic = mResources.getDimensionPixelSize(R.dimen.competitions_list_item_player_pic_size);

        ImageView teamImg
                = (ImageView) nextMatchCell.findViewById(R.id.competitions_list_item_match_team_badge);
        TextView teamName
                = (TextView) nextMatchCell.findViewById(R.id.competitions_list_item_team_name);
        TextView matchLabel
                = (TextView) nextMatchCell.findViewById(R.id.competitions_list_item_match_label);

        // Name and label are set before the early returns below, so they show even when the badge
        // is not loaded.
        teamName.setText(team.getShortName());

        if (showFirstMatchMsg) {
            matchLabel.setText(mContext.getString(R.string.competitions_list_item_next_match));
            matchLabel.setVisibility(View.VISIBLE);
        } else {
            matchLabel.setVisibility(View.GONE);
        }

        // The badge is loaded only when a badge object exists and the context is a live
        // SuperActivity; otherwise the view keeps the drawable from its layout.
        if (team.getBadge() == null || mContext == null) {
            return;
        }

        if (!(mContext instanceof SuperActivity) || ((SuperActivity) mContext).isFinishing()
                || ((SuperActivity) mContext).isDestroyed())
            return;

        Glide.with(mContext)
                .load(team.getBadge().getThumb())
                .placeholder(R.drawable.team_badge_placeholder_normal)
                .error(R.drawable.team_badge_placeholder_normal)
                .override(sizePic, sizePic)
                .fitCenter()
                .into(teamImg);
    }

    /**
     * Non-knockout competitions are always LEAGUE. For knockouts, 0 or 1 upcoming fixtures give
     * LEAGUE, 2 give TWO_LEGGED_TIE, and 3 or more give BEST_OF_PLAYOFF. A null upcoming list
     * leaves LEAGUE.
     */
    private ROUND_FORMAT getRoundFormat(CompetitionSummary summary) {
        ROUND_FORMAT format = ROUND_FORMAT.LEAGUE;

        CompetitionType competitionType = summary.getCompetition().getCompetitionType();

        if (competitionType.getCode() == CompetitionType.Code.KNOCKOUT
                && summary.getUpcoming() != null) {
            int upcomingSize = summary.getUpcoming().size();

            if (upcomingSize == 0 || upcomingSize == 1)
                format = ROUND_FORMAT.LEAGUE;
            else if (upcomingSize == 2)
                format = ROUND_FORMAT.TWO_LEGGED_TIE;
            else
                format = ROUND_FORMAT.BEST_OF_PLAYOFF;
        }

        return format;
    }

    private void addCompetitionMatchCellDetails(ItemViewHolder viewHolder, CompetitionSummary summary, View nextMatchCell) {
        LinearLayout nextMatchCellDateInfo
                = (LinearLayout) nextMatchCell.findViewById(R.id.competitions_list_item_match_details);

        // This is only reached after addCompetitionMatchCell found upcoming fixtures, so the
        // LEAGUE branch's getNextMatch always has a non-empty list.
        ROUND_FORMAT roundFormat = getRoundFormat(summary);

        switch (roundFormat) {
            case LEAGUE:
                Fixture fixture = getNextMatch(summary);
                addLeagueMatchView(viewHolder, nextMatchCellDateInfo, fixture);
                break;
            case TWO_LEGGED_TIE:
                addTwoLeggedTieMatchesView(viewHolder, nextMatchCellDateInfo, summary.getUpcoming());
                break;
            case BEST_OF_PLAYOFF:
                addBestOfPlayoffMatchesView(viewHolder, nextMatchCellDateInfo, summary.getUpcoming());
                break;
        }
    }

    /**
     * Scans upcoming fixtures in list order against one timestamp. The list must be non-empty for
     * the fallback below, which both callers ensure.
     */
    private Fixture getNextMatch(CompetitionSummary summary) {
        Fixture fixture = null;

        // Read once, so every fixture is compared with the same instant.
        final long now = System.currentTimeMillis();

        List<Fixture> fixtures = summary.getUpcoming();

        // A fixture counts as upcoming until two hours after its start
        for (Fixture f : fixtures) {
            // A fixture stays "next" until two hours after its start, so a match in progress is
            // still shown; e.g. kick-off at 20:00 keeps it selected until 22:00.
            // Fixtures are taken in list order, so the first one still inside that window wins.
            if (now < f.getConvertedDate().getTime() + Globals.GAME_TIME_MS) {
                fixture = f;
                break;
            }
        }

        // Falls back to the last fixture when all of them have already ended
        if (fixture == null) {
            fixture = fixtures.get(fixtures.size() - 1);
        }

        return fixture;
    }

    /**
     * Shows either the score or the date and time of one fixture, never both, by toggling the two
     * containers in opposite directions.
     */
    private void addLeagueMatchView(ItemViewHolder viewHolder, LinearLayout nextMatchCellDateInfo, Fixture fixture) {
        View nextMatch = mInflater.inflate(R.layout.competitions_partial_list_item_league_score_or_date,
                viewHolder.linear, false);

        LinearLayout resultContainer
                = (LinearLayout) nextMatch.findViewById(R.id.competitions_list_item_match_score_container);
        LinearLayout dateContainer
                = (LinearLayout) nextMatch.findViewById(R.id.competitions_list_item_match_date_container);
        resultContainer.setVisibility(fixture.hasScore() ? View.VISIBLE : View.GONE);
        dateContainer.setVisibility(fixture.hasScore() ? View.GONE : View.VISIBLE);

        if (fixture.hasScore()) {
            TextView resultHome = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
            TextView resultAway = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

            resultHome.setText(fixture.getHomeTeamScore());
            resultAway.setText(fixture.getAwayTeamScore());

            // The home score is blue when the home team is the main team; otherwise the away score
            // is the blue one.
            boolean isHomeTeamFCPorto = fixture.getHomeTeam().getIsMain() == 1;

            resultHome.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                    isHomeTeamFCPorto ? R.color.blue_normal : R.color.black));
            resultAway.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                    isHomeTeamFCPorto ? R.color.black : R.color.blue_normal));

            TextView homePenaltiesScore
                    = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
            TextView awayPenaltiesScore
                    = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

            // Penalty views are hidden unless the fixture has penalties, and their text is filled
            // only in that case below.
            homePenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);
            awayPenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);

            homePenaltiesScore.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                    isHomeTeamFCPorto ? R.color.blue_normal : R.color.black));
            awayPenaltiesScore.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                    isHomeTeamFCPorto ? R.color.black : R.color.blue_normal));

            if (fixture.hasPenalties()) {
                homePenaltiesScore.setText(viewHolder.itemView.getContext()
                        .getString(R.string.fixture_fragment_list_item_penalties_score_text,
                                fixture.getHomeTeamPenaltiesScore()));
                awayPenaltiesScore.setText(viewHolder.itemView.getContext()
                        .getString(R.string.fixture_fragment_list_item_penalties_score_text,
                                fixture.getAwayTeamPenaltiesScore()));
            }
        } else {
            TextView matchDay = (TextView) dateContainer.findViewById(R.id.competitions_list_item_match_day);
            TextView matchStartTime = (TextView) dateContainer.findViewById(R.id.competitions_list_item_match_hour);

            matchDay.setText(fixture.getFormattedMatchDay(viewHolder.itemView.getContext(), true));
            // The hour uses the 24-hour HH:mm pattern, e.g. 20:45.
            matchStartTime.setText(fixture.getFormattedMatchHour(viewHolder.itemView.getContext(), "HH:mm"));
        }

        nextMatchCellDateInfo.addView(nextMatch);
    }

    /**
     * Builds one entry per fixture in list order: a score-or-date item in the result container and
     * a home or away label in the label container, so the two stay aligned by index.
     */
    private void addTwoLeggedTieMatchesView(ItemViewHolder viewHolder, LinearLayout nextMatchCellDateInfo, List<Fixture> fixtures) {
        View nextMatch = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie,
                viewHolder.linear, false);

        for (Fixture f : fixtures) {
            View matchDateItem
                    = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_score_or_date,
                    (ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_result_date_container), false);

            LinearLayout resultContainer
                    = (LinearLayout) matchDateItem.findViewById(R.id.competitions_list_item_match_score_container);

            TextView matchDate
                    = (TextView) matchDateItem.findViewById(R.id.competitions_list_item_match_date);

            // INVISIBLE rather than GONE keeps the hidden view's space, so score and date items
            // take the same room across legs.
            resultContainer.setVisibility(f.hasScore() ? View.VISIBLE : View.INVISIBLE);
            matchDate.setVisibility(f.hasScore() ? View.INVISIBLE : View.VISIBLE);

            {
                TextView homeAwayText
                        = (TextView) mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_venue_place,
                        (ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_home_away_container), false);

                // Home when the main team is the home side of this leg, away otherwise.
                homeAwayText.setText(f.getHomeTeam().getIsMain() == 1 ? mResources.getString(R.string.competitions_list_item_match_home_label)
                        : mResources.getString(R.string.competitions_list_item_match_away_label));

                ((ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_home_away_container))
                        .addView(homeAwayText);
            }

            if (f.hasScore()) {
                TextView resultHome = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
                TextView resultAway = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

                resultHome.setText(f.getHomeTeamScore());
                resultAway.setText(f.getAwayTeamScore());


                boolean isHomeFCPorto = f.getHomeTeam().getIsMain() == 1;

                resultHome.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                        isHomeFCPorto ? R.color.blue_normal : R.color.black));
                resultAway.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                        isHomeFCPorto ? R.color.black : R.color.blue_normal));

                TextView homePenaltiesScore
                        = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
                TextView awayPenaltiesScore
                        = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

                homePenaltiesScore.setVisibility(f.hasPenalties() ? View.VISIBLE : View.GONE);
                awayPenaltiesScore.setVisibility(f.hasPenalties() ? View.VISIBLE : View.GONE);

                homePenaltiesScore.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                        isHomeFCPorto ? R.color.blue_normal : R.color.black));
                awayPenaltiesScore.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(),
                        isHomeFCPorto ? R.color.black : R.color.blue_normal));

                // Penalty text is written only for the fixture at index 1, the second leg. indexOf
                // uses equals, so it returns the first equal fixture in the list.
                if (f.hasPenalties() && fixtures.indexOf(f) == 1) {
                    homePenaltiesScore.setText(viewHolder.itemView.getContext()
                            .getString(R.string.fixture_fragment_list_item_penalties_score_text,
                                    f.getHomeTeamPenaltiesScore()));
                    awayPenaltiesScore.setText(viewHolder.itemView.getContext()
                            .getString(R.string.fixture_fragment_list_item_penalties_score_text,
                                    f.getAwayTeamPenaltiesScore()));
                }

                View homeScoreContainer = matchDateItem.findViewById(R.id.competitions_list_item_match_home_score_container);
                View awayScoreContainer = matchDateItem.findViewById(R.id.competitions_list_item_match_away_score_container);

                // measure(0, 0) passes an UNSPECIFIED spec, giving each container its natural
                // width before layout has run. For example, widths of 48 and 36 pixels give the
                // away container a fixed width of 48.
                homeScoreContainer.measure(0, 0);
                awayScoreContainer.measure(0, 0);

                // Give both score containers the same width
                if (homeScoreContainer.getMeasuredWidth() > awayScoreContainer.getMeasuredWidth()) {
                    awayScoreContainer.setLayoutParams(new LinearLayout.LayoutParams(homeScoreContainer
                            .getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    homeScoreContainer.setLayoutParams(new LinearLayout.LayoutParams(awayScoreContainer
                            .getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // Unplayed legs show only the day, formatted with false, unlike the league view,
                // which passes true and also shows the hour.
                matchDate.setText(f.getFormattedMatchDay(viewHolder.itemView.getContext(), false));
            }

            ((ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_result_date_container))
                    .addView(matchDateItem);
        }


        nextMatchCellDateInfo.addView(nextMatch);
    }

    /**
     * Shows one tally of games won by each side rather than per-game rows, reusing the two-legged
     * layout under an aggregate label.
     */
    private void addBestOfPlayoffMatchesView(ItemViewHolder viewHolder, LinearLayout nextMatchCellDateInfo, List<Fixture> fixtures) {
        View nextMatch = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie,
                viewHolder.linear, false);

        int fcpWins = 0;
        int opponentWins = 0;

        for (Fixture f : fixtures) {
            // A fixture with no date gets -1, which is always below the cutoff, so it counts
            // whenever both scores are present. A dated fixture counts only if it starts less than
            // 7200000 ms, two hours, after now.
            final long time = TextUtils.isEmpty(f.getDate()) ? -1 : f.getConvertedDate().getTime();
            if (time >= System.currentTimeMillis() + 7200000L
                    || TextUtils.isEmpty(f.getHomeTeamScore())
                    || TextUtils.isEmpty(f.getAwayTeamScore())) {
                continue; // Match hasn't been played yet
            }

            boolean isHomeFCPorto = f.getHomeTeam().getIsMain() == 1;

            // Scores must be integer strings here; anything else makes Integer.parseInt throw
            // NumberFormatException.
            int homeScore = Integer.parseInt(f.getHomeTeamScore());
            int awayScore = Integer.parseInt(f.getAwayTeamScore());

            // Draws add to neither side.
            if (homeScore == awayScore)
                continue;

            // Example: the main team at home winning 3-1 adds one to fcpWins; the main team away
            // while the home side wins 2-0 adds one to opponentWins; the main team away winning
            // 1-2 adds a second win, giving 2 to 1.
            boolean homeTeamWon = (homeScore > awayScore);

            if (homeTeamWon) {
                // Home team won
                if (isHomeFCPorto)
                    fcpWins++;
                else
                    opponentWins++;
            } else {
                // Away team won
                if (isHomeFCPorto)
                    opponentWins++;
                else
                    fcpWins++;
            }
        }

        // A single score item holds the whole tally, unlike the per-fixture loop in the two-legged
        // view.
        View matchDateItem
                = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_score_or_date,
                (ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_result_date_container), false);

        LinearLayout resultContainer
                = (LinearLayout) matchDateItem.findViewById(R.id.competitions_list_item_match_score_container);

        TextView matchDate
                = (TextView) matchDateItem.findViewById(R.id.competitions_list_item_match_date);

        // The date view is made INVISIBLE, not GONE, so the item keeps the same size as the
        // two-legged score items.
        resultContainer.setVisibility(View.VISIBLE);
        matchDate.setVisibility(View.INVISIBLE);

        {
            TextView homeAwayText
                    = (TextView) mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_venue_place,
                    (ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_home_away_container), false);

            homeAwayText.setText(mContext.getString(R.string.competitions_list_item_match_aggregate_label));

            ((ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_home_away_container))
                    .addView(homeAwayText);
        }

        TextView resultHome = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
        TextView resultAway = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

        // The main team's wins always go on the left in blue and the opponent's on the right in
        // black, whatever the venues of the games.
        resultHome.setText(String.valueOf(fcpWins));
        resultAway.setText(String.valueOf(opponentWins));

        resultHome.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(), R.color.blue_normal));
        resultAway.setTextColor(ColorUtils.getColor(viewHolder.itemView.getContext(), R.color.black));

        TextView homePenaltiesScore
                = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
        TextView awayPenaltiesScore
                = (TextView) resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

        // The tally has no penalties, so both penalty views are hidden.
        homePenaltiesScore.setVisibility(View.GONE);
        awayPenaltiesScore.setVisibility(View.GONE);

        ((ViewGroup) nextMatch.findViewById(R.id.competitions_list_item_match_result_date_container))
                .addView(matchDateItem);

        nextMatchCellDateInfo.addView(nextMatch);
    }
}
