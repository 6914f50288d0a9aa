/*
 * Builds a competition list in which each row is an empty container filled at bind time with views
 * inflated in code, under a sticky header per competition. A row for a competition that is not a
 * knockout gets one ranking line per ranked team, then legend lines for the competition's rules,
 * wrapped to the screen width. A knockout row with upcoming fixtures gets a single match cell
 * instead. Its detail section depends on how many fixtures there are: one gives a score or date,
 * two give a two-legged tie, and three or more give a win count plus a strip of dated results.
 * Each bind first empties the recycled row, so no views carry over from the previous competition.
 * Team clicks on ranking lines and match cells go to the listener passed to the constructor.
 */
package pt.android.fcporto.club.competitions.classification.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.CompetitionSummary;
import pt.android.fcporto.models.CompetitionType;
import pt.android.fcporto.models.Definition;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.Rank;
import pt.android.fcporto.models.Rule;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.DrawableUtils;
import pt.android.fcporto.utils.StickyHeaderAdapter;
import pt.android.fcporto.utils.Utils;

/**
 * Implements the sticky-header contract, so a header decoration can ask this adapter for header
 * ids and header holders alongside the normal rows.
 */
public class ClassificationAdapter extends RecyclerView.Adapter<ClassificationAdapter.ViewHolder> implements StickyHeaderAdapter<ClassificationAdapter.HeaderViewHolder> {

    /**
     * Receives the clicked view and the team bound to it. Ranking lines pass the team read from
     * the view's tag, and knockout match cells pass the opponent.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Team team);
    }

    /**
     * Kept by reference as given, with one row per summary. A null list shows zero rows.
     */
    private List<CompetitionSummary> mClassifications;
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Compared with each ranked team's id so that team's line is drawn bold and blue and disabled.
     */
    private String mTeamId;
    /**
     * Supplies strings, fonts and colors. Badges are loaded with Glide only when this context is
     * an Activity.
     */
    private Context mContext;
    private OnItemClickListener mItemClickListener;

    public ClassificationAdapter(Context context, String teamId, List<CompetitionSummary> classifications, OnItemClickListener onItemClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        this.mTeamId = teamId;
        this.mClassifications = classifications;
        this.mItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never calls the bind methods.
        return mClassifications == null ? 0 : mClassifications.size();
    }

    /**
     * No bounds check: the position comes from the RecyclerView and is assumed to be within the
     * list.
     */
    private CompetitionSummary getItem(int position) {
        return mClassifications.get(position);
    }

    /**
     * Rows whose competitions share an id share one sticky header. The id string is parsed with
     * Long.valueOf, so an id that isn't numeric throws NumberFormatException.
     */
    @Override
    public long getHeaderId(int position) {
        //noinspection ConstantConditions
        return Long.valueOf(mClassifications.get(position).getCompetition().getId());
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.classification_list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        setCompetitionHeaderData(holder, getItem(position));
    }

    /**
     * Returns early on a missing summary or competition. A recycled header then keeps whatever
     * text it was last bound with.
     */
    private void setCompetitionHeaderData(HeaderViewHolder holder, CompetitionSummary competitionSummary) {
        if (competitionSummary == null || competitionSummary.getCompetition() == null) {
            return;
        }

        Competition competition = competitionSummary.getCompetition();
        holder.competitionName.setText(competition.getName());

        // Knockout competitions show a match cell rather than a table, so their header hides the
        // stats column titles. Every other type shows them.
        CompetitionType.Code code = competition.getCompetitionType().getCode();

        holder.competitionMatches.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);
        holder.competitionPoints.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);
        holder.competitionDiff.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);

        // The wins, draws and losses titles are null-checked because findViewById returns null
        // when the inflated header layout lacks those ids.
        if (holder.competitionWins != null) {
            holder.competitionWins.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);
        }
        if (holder.competitionDraws != null) {
            holder.competitionDraws.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);
        }
        if (holder.competitionLoses != null) {
            holder.competitionLoses.setVisibility(code != CompetitionType.Code.KNOCKOUT ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * There is only one view type. Every row is the skeleton layout, whose linear container is
     * filled later in setCompetitionData.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.classification_list_item_skeleton, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The cast to ItemViewHolder holds because onCreateViewHolder creates nothing else.
        CompetitionSummary summary = mClassifications.get(position);
        setCompetitionData((ItemViewHolder) viewHolder, summary);
    }

    private void setCompetitionData(ItemViewHolder holder, CompetitionSummary summary) {
        if (summary == null) {
            return;
        }
        // The recycled holder still contains the child views of the competition it showed before.
        // Without this removal, new cells would be appended after the old ones.
        holder.cleanHolder();

        // A knockout competition with no upcoming fixtures leaves the row empty after the cleanup
        // above.
        if (summary.getCompetition().getCompetitionType().getCode() != CompetitionType.Code.KNOCKOUT) {
            // Ranking lines are added first, so the rules legend added next always sits below the
            // table.
            addCompetitionRankingCells(holder, summary);
            addCompetitionRulesCell(holder, summary.getCompetition());
        } else if (summary.hasUpcoming()) {
            addCompetitionMatchCell(holder, summary);
        }
    }

    private void addCompetitionMatchCell(final ItemViewHolder holder, final CompetitionSummary summary) {
        if (summary.getUpcoming() == null || summary.getUpcoming().isEmpty()) {
            return;
        }

        // getNextMatch needs a non-empty list, which the check above ensures.
        Fixture nextMatch = getNextMatch(summary);
        final Team team;

        // The opponent is the side whose isMain flag is not set. If the home team's flag is 0, the
        // home team is the opponent; otherwise the away team is.
        if (nextMatch.getHomeTeam().getIsMain() == 0) {
            team = nextMatch.getHomeTeam();
        } else {
            team = nextMatch.getAwayTeam();
        }

        if (team == null) {
            return;
        }

        // The "next match" label appears only when the competition also has rankings and the
        // chosen fixture has no score yet.
        boolean showFirstMatch = summary.getRankings() != null && summary.getRankings().size() > 0 && !nextMatch.hasScore();

        View matchView = mInflater.inflate(R.layout.competitions_partial_list_item_match, holder.linear, false);
        // The click reports the opponent only while this summary is still found in the adapter's
        // list, using equals through indexOf.
        matchView.setOnClickListener(v -> {
            if (this.mItemClickListener != null) {
                if (mClassifications.indexOf(summary) != -1) {
                    mItemClickListener.onItemClick(v, team);
                }
            }
        });
        setCompetitionMatchCellCommonInfo(matchView, team, showFirstMatch);
        // The details may append a separate strip to the row container before the match cell
        // exists (in the best-of case). Inserting the match cell at index 0 keeps it above that
        // strip.
        addCompetitionMatchCellDetails(holder, summary, matchView);
        holder.linear.addView(matchView, 0);
    }

    /**
     * Sets the opponent's short name, the optional label and the badge. Glide is only given an
     * Activity that is neither finishing nor destroyed; otherwise the badge view keeps its layout
     * default.
     */
    private void setCompetitionMatchCellCommonInfo(View view, Team opponent, boolean showFirstMatch) {
        // Glide's override decodes the badge as a square of this size before fitCenter scales it
        // into the view.
        int normalSize = mResources.getDimensionPixelSize(R.dimen.competitions_list_item_player_pic_size);
        ImageView ivTeamBadge = view.findViewById(R.id.competitions_list_item_match_team_badge);
        TextView tvTeamName = view.findViewById(R.id.competitions_list_item_team_name);
        TextView matchType = view.findViewById(R.id.competitions_list_item_match_label);

        tvTeamName.setText(opponent.getShortName());
        if (showFirstMatch) {
            matchType.setText(mContext.getString(R.string.competitions_list_item_next_match));
            matchType.setVisibility(View.VISIBLE);
        } else {
            matchType.setVisibility(View.GONE);
        }

        Activity activity = null;

        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }

        if (opponent.getBadge() != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            //@formatter:off
            Glide.with(activity)
                    .load(opponent.getBadge().getThumb())
                    .placeholder(R.drawable.team_badge_placeholder_normal)
                    .error(R.drawable.team_badge_placeholder_normal)
                    .override(normalSize, normalSize)
                    .fitCenter()
                    .into(ivTeamBadge);
            //@formatter:on
        }
    }

    /**
     * Maps the number of upcoming fixtures to a layout. For example, 0 or 1 gives LEAGUE, 2 gives
     * TWO_LEGGED_TIE, and 3 or 5 give BEST_OF_PLAYOFF. A null summary or fixture list also gives
     * LEAGUE.
     */
    private ROUND_FORMAT getRoundFormat(CompetitionSummary summary) {
        ROUND_FORMAT roundFormat = ROUND_FORMAT.LEAGUE;
        if (summary != null && summary.getUpcoming() != null) {
            switch (summary.getUpcoming().size()) {
                case 0:
                    roundFormat = ROUND_FORMAT.LEAGUE;
                    break;
                case 1:
                    roundFormat = ROUND_FORMAT.LEAGUE;
                    break;
                case 2:
                    roundFormat = ROUND_FORMAT.TWO_LEGGED_TIE;
                    break;
                default:
                    roundFormat = ROUND_FORMAT.BEST_OF_PLAYOFF;
                    break;
            }
        }
        return roundFormat;
    }

    /**
     * Fills the match cell's details section. Only the best-of variant also adds a view to the row
     * container itself.
     */
    private void addCompetitionMatchCellDetails(ItemViewHolder mainHolder, CompetitionSummary summary, View view) {
        LinearLayout details = view.findViewById(R.id.competitions_list_item_match_details);

        ROUND_FORMAT roundFormat = getRoundFormat(summary);

        switch (roundFormat) {
            case LEAGUE:
                Fixture match = getNextMatch(summary);
                addLeagueMatchView(mainHolder, details, match);
                break;
            case TWO_LEGGED_TIE:
                addTwoLeggedTieMatchesView(mainHolder, details, summary.getUpcoming());
                break;
            case BEST_OF_PLAYOFF:
                addBestOfPlayoffMatchesView(mainHolder, details, summary.getUpcoming());
                break;
        }
    }

    /**
     * Picks the fixture to show by scanning the list in its stored order rather than sorting by
     * date. Fixtures without a converted date are skipped.
     */
    private Fixture getNextMatch(CompetitionSummary summary) {
        long now = System.currentTimeMillis();
        List<Fixture> upcomingFixtures = summary.getUpcoming();
        Fixture match = null;
        // first fixture not yet finished (kick-off plus two hours), otherwise the last one
        for (Fixture fixture : upcomingFixtures) {
            Date matchDate = fixture.getConvertedDate();
            if (matchDate != null) {
                long matchTime = matchDate.getTime();
                // A fixture is treated as still current until two hours after kick-off. For
                // example, a 20:00 kick-off stays the next match until 22:00.
                if (now < matchTime + Globals.GAME_TIME_MS) {
                    match = fixture;
                    break;
                }
            }
        }

        // When every dated fixture has passed, or none has a date, the last list element is used.
        // An empty list would make this index -1 and throw.
        if (match == null) {
            match = upcomingFixtures.get(upcomingFixtures.size() - 1);
        }

        return match;
    }

    /**
     * Shows either the final score or the day and hour of the fixture, hiding the other container.
     */
    private void addLeagueMatchView(ItemViewHolder mainHolder, LinearLayout details, Fixture fixture) {
        View leagueMatchView = mInflater.inflate(R.layout.competitions_partial_list_item_league_score_or_date, mainHolder.linear, false);

        LinearLayout resultContainer = leagueMatchView.findViewById(R.id.competitions_list_item_match_score_container);
        LinearLayout dateContainer = leagueMatchView.findViewById(R.id.competitions_list_item_match_date_container);

        resultContainer.setVisibility(fixture.hasScore() ? View.VISIBLE : View.GONE);
        dateContainer.setVisibility(fixture.hasScore() ? View.GONE : View.VISIBLE);

        if (fixture.hasScore()) {
            TextView homeScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
            TextView awayScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

            homeScore.setText(fixture.getHomeTeamScore());
            awayScore.setText(fixture.getAwayTeamScore());

            // The main team's score is blue and the other side's is black. An isMain value of 1 on
            // the home team means the home side is the main team.
            boolean highlightHomeTeam = fixture.getHomeTeam().getIsMain() == 1;

            homeScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.blue_normal : R.color.black));
            awayScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.black : R.color.blue_normal));

            TextView homePenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
            TextView awayPenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

            homePenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);
            awayPenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);

            homePenaltiesScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.blue_normal : R.color.black));
            awayPenaltiesScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.black : R.color.blue_normal));

            // The penalty text is set only when penalties exist; otherwise the penalty views were
            // already set to GONE above.
            if (fixture.hasPenalties()) {
                homePenaltiesScore.setText(mainHolder.itemView.getContext().getString(R.string.fixture_fragment_list_item_penalties_score_text, fixture.getHomeTeamPenaltiesScore()));
                awayPenaltiesScore.setText(mainHolder.itemView.getContext().getString(R.string.fixture_fragment_list_item_penalties_score_text, fixture.getAwayTeamPenaltiesScore()));
            }
        } else {
            TextView day = dateContainer.findViewById(R.id.competitions_list_item_match_day);
            TextView hour = dateContainer.findViewById(R.id.competitions_list_item_match_hour);

            String dayStr = fixture.getFormattedMatchDay(mainHolder.itemView.getContext(), true);
            day.setText(dayStr);

            // The kick-off hour uses the 24-hour "HH:mm" pattern.
            String hourStr = fixture.getFormattedMatchHour(mainHolder.itemView.getContext(), "HH:mm");
            hour.setText(hourStr);
        }

        details.addView(leagueMatchView);
    }

    /**
     * Adds one column per fixture to a shared tie view, plus a venue label per fixture in a
     * parallel container, so each label lines up with its column.
     */
    private void addTwoLeggedTieMatchesView(ItemViewHolder mainHolder, LinearLayout details, List<Fixture> upcoming) {
        View tieView = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie, mainHolder.linear, false);
        for (Fixture match : upcoming) {
            // The parent is passed only so the layout params are built; the view is attached
            // further down, after it has been filled.
            View matchView = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_score_or_date, tieView.findViewById(R.id.competitions_list_item_match_result_date_container), false);
            LinearLayout resultContainer = matchView.findViewById(R.id.competitions_list_item_match_score_container);
            TextView matchDate = matchView.findViewById(R.id.competitions_list_item_match_date);

            // INVISIBLE rather than GONE keeps the hidden view's space, so score columns and date
            // columns take the same footprint.
            resultContainer.setVisibility(match.hasScore() ? View.VISIBLE : View.INVISIBLE);
            matchDate.setVisibility(match.hasScore() ? View.INVISIBLE : View.VISIBLE);

            TextView homeOrAwayVenue = (TextView) mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_venue_place, tieView.findViewById(R.id.competitions_list_item_match_home_away_container), false);
            // The label is the home label when the main team is the home side and the away label
            // otherwise, uppercased.
            homeOrAwayVenue
                    .setText(match.getHomeTeam().getIsMain() == 1 ? mResources.getString(R.string.competitions_list_item_match_home_label).toUpperCase() : mResources.getString(R.string.competitions_list_item_match_away_label).toUpperCase());
            ((ViewGroup) tieView.findViewById(R.id.competitions_list_item_match_home_away_container)).addView(homeOrAwayVenue);

            if (match.hasScore()) {
                TextView homeScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
                TextView awayScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

                homeScore.setText(match.getHomeTeamScore());
                awayScore.setText(match.getAwayTeamScore());

                boolean highlightHomeTeam = match.getHomeTeam().getIsMain() == 1;

                homeScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.blue_normal : R.color.black));
                awayScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.black : R.color.blue_normal));

                TextView homePenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
                TextView awayPenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

                homePenaltiesScore.setVisibility(match.hasPenalties() ? View.VISIBLE : View.GONE);
                awayPenaltiesScore.setVisibility(match.hasPenalties() ? View.VISIBLE : View.GONE);

                homePenaltiesScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.blue_normal : R.color.black));
                awayPenaltiesScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.black : R.color.blue_normal));

                // Penalty text is written only for the fixture at index 1 of the list, the second
                // leg. For any other fixture the penalty views keep their layout text.
                if (match.hasPenalties() && upcoming.indexOf(match) == 1) {
                    homePenaltiesScore.setText(mainHolder.itemView.getContext().getString(R.string.fixture_fragment_list_item_penalties_score_text, match.getHomeTeamPenaltiesScore()));
                    awayPenaltiesScore.setText(mainHolder.itemView.getContext().getString(R.string.fixture_fragment_list_item_penalties_score_text, match.getAwayTeamPenaltiesScore()));
                }

                View homeContainer = matchView.findViewById(R.id.competitions_list_item_match_home_score_container);
                View awayContainer = matchView.findViewById(R.id.competitions_list_item_match_away_score_container);

                // measure(0, 0) measures with unspecified constraints to get natural widths. The
                // narrower score container is then given the wider one's width. For example, home
                // 40px and away 30px sets away to 40px. Equal widths take the else branch and
                // change nothing.
                homeContainer.measure(0, 0);
                awayContainer.measure(0, 0);

                if (homeContainer.getMeasuredWidth() > awayContainer.getMeasuredWidth()) {
                    awayContainer.setLayoutParams(new LinearLayout.LayoutParams(homeContainer.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    homeContainer.setLayoutParams(new LinearLayout.LayoutParams(awayContainer.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                matchDate.setText(match.getFormattedMatchDay(mainHolder.itemView.getContext(), false));
            }
            ((ViewGroup) tieView.findViewById(R.id.competitions_list_item_match_result_date_container)).addView(matchView);
        }
        details.addView(tieView);
    }

    /**
     * Reuses the two-legged layout for one cell labelled as an aggregate. That cell shows the main
     * team's and the opponent's match wins. A strip with one item per fixture is appended to the
     * row container below it.
     */
    private void addBestOfPlayoffMatchesView(ItemViewHolder mainHolder, LinearLayout details, List<Fixture> upcoming) {
        View resultView = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie, mainHolder.linear, false);
        View upcomingView = mInflater.inflate(R.layout.competitions_partial_list_item_aggregate_upcoming_scroll, mainHolder.linear, false);

        View matchView = mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_score_or_date, resultView.findViewById(R.id.competitions_list_item_match_result_date_container), false);
        LinearLayout resultContainer = matchView.findViewById(R.id.competitions_list_item_match_score_container);
        TextView matchDate = matchView.findViewById(R.id.competitions_list_item_match_date);

        // The aggregate always shows a score, so the date view is hidden.
        resultContainer.setVisibility(View.VISIBLE);
        matchDate.setVisibility(View.INVISIBLE);

        TextView homeOrAwayVenue = (TextView) mInflater.inflate(R.layout.competitions_partial_list_item_two_legged_tie_venue_place, resultView.findViewById(R.id.competitions_list_item_match_home_away_container), false);
        homeOrAwayVenue.setText(mContext.getString(R.string.competitions_list_item_match_aggregate_label).toUpperCase());
        ((ViewGroup) resultView.findViewById(R.id.competitions_list_item_match_home_away_container)).addView(homeOrAwayVenue);

        details.addView(resultView);
        mainHolder.linear.addView(upcomingView);

        ViewGroup container = upcomingView.findViewById(R.id.competitions_partial_list_item_aggregate_upcoming_container);

        int mainTeamWins = 0;
        int opponentWins = 0;

        // count won matches of the main team and of the opponent
        for (Fixture fixture : upcoming) {
            // A fixture with an empty date keeps -1 here. That is always below the threshold, so
            // it counts if both scores are present.
            long matchTime = -1;
            if (!TextUtils.isEmpty(fixture.getDate())) {
                matchTime = fixture.getConvertedDate().getTime();
            }

            // A fixture counts when it starts less than 7,200,000 ms (two hours) after now and
            // both scores are non-empty. Integer.parseInt throws on a score that isn't numeric.
            if (matchTime < System.currentTimeMillis() + 7200000L &&
                    !TextUtils.isEmpty(fixture.getHomeTeamScore()) &&
                    !TextUtils.isEmpty(fixture.getAwayTeamScore())) {
                int homeAsMain = fixture.getHomeTeam().getIsMain() == 1 ? 1 : 0;
                int homeTeamScore = Integer.parseInt(fixture.getHomeTeamScore());
                int awayTeamScore = Integer.parseInt(fixture.getAwayTeamScore());

                if (homeTeamScore != awayTeamScore) {
                    // A match counts for the main team when the winner side and the main side
                    // agree. For example, 2-1 with the main team at home means true != true, which
                    // is false, so mainTeamWins is incremented. 2-1 with the main team away means
                    // true != false, so opponentWins is incremented. Draws add to neither count.
                    if ((homeTeamScore > awayTeamScore) != (homeAsMain == 1)) {
                        opponentWins++;
                    } else {
                        mainTeamWins++;
                    }
                }
            }

            // Every fixture gets an item in the strip, whether or not it was counted above.
            container.addView(buildAggregateMatchResultItem(fixture, container));
        }

        TextView homeScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
        TextView awayScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

        // The main team's win count always goes in the home slot and the opponent's in the away
        // slot, whatever the venue. For that reason the highlight below is fixed to the home side.
        homeScore.setText(String.valueOf(mainTeamWins));
        awayScore.setText(String.valueOf(opponentWins));

        boolean highlightHomeTeam = Boolean.TRUE;

        homeScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.blue_normal : R.color.black));
        awayScore.setTextColor(ColorUtils.getColor(mainHolder.itemView.getContext(), highlightHomeTeam ? R.color.black : R.color.blue_normal));

        TextView homePenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
        TextView awayPenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

        // The aggregate never shows penalties.
        homePenaltiesScore.setVisibility(View.GONE);
        awayPenaltiesScore.setVisibility(View.GONE);

        ((ViewGroup) resultView.findViewById(R.id.competitions_list_item_match_result_date_container)).addView(matchView);
    }

    /**
     * Builds one strip item showing the date as day/month. It calls getTime on the converted date
     * directly, so it needs a fixture with a parsable date.
     */
    private View buildAggregateMatchResultItem(Fixture fixture, ViewGroup parent) {
        long time = fixture.getConvertedDate().getTime();
        Date date = new Date(time);
        String matchDate = DateUtils.dateToString(date, "dd/MM");

        View resultItem = mInflater.inflate(R.layout.competitions_partial_list_item_aggregate_upcoming_item, parent, false);
        TextView matchDateTv = resultItem.findViewById(R.id.competitions_partial_list_item_aggregate_upcoming_item_date);
        matchDateTv.setText(matchDate);

        View resultContainer = resultItem.findViewById(R.id.competitions_partial_list_item_aggregate_upcoming_item_result);

        // The same threshold as the counting loop applies: the score is shown only for fixtures
        // starting less than 7,200,000 ms after now that have a score. Otherwise the
        // undefined-result view is shown.
        if (time < System.currentTimeMillis() + 7200000L && fixture.hasScore()) {
            resultContainer.setVisibility(View.VISIBLE);
            resultItem.findViewById(R.id.competitions_partial_list_item_aggregate_upcoming_item_undefined_result).setVisibility(View.GONE);

            TextView homeScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_score);
            TextView awayScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_score);

            homeScore.setText(fixture.getHomeTeamScore());
            awayScore.setText(fixture.getAwayTeamScore());

            boolean highlightHomeTeam = fixture.getHomeTeam().getIsMain() == 1;

            homeScore.setTextColor(ColorUtils.getColor(mContext, highlightHomeTeam ? R.color.blue_normal : R.color.black));
            awayScore.setTextColor(ColorUtils.getColor(mContext, highlightHomeTeam ? R.color.black : R.color.blue_normal));

            TextView homePenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_home_penalties_score);
            TextView awayPenaltiesScore = resultContainer.findViewById(R.id.competitions_list_item_match_away_penalties_score);

            homePenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);
            awayPenaltiesScore.setVisibility(fixture.hasPenalties() ? View.VISIBLE : View.GONE);

            homePenaltiesScore.setTextColor(ColorUtils.getColor(mContext, highlightHomeTeam ? R.color.blue_normal : R.color.black));
            awayPenaltiesScore.setTextColor(ColorUtils.getColor(mContext, highlightHomeTeam ? R.color.black : R.color.blue_normal));

            if (fixture.hasPenalties()) {
                homePenaltiesScore.setText(mContext.getString(R.string.fixture_fragment_list_item_penalties_score_text, fixture.getHomeTeamPenaltiesScore()));
                awayPenaltiesScore.setText(mContext.getString(R.string.fixture_fragment_list_item_penalties_score_text, fixture.getAwayTeamPenaltiesScore()));
            }
        } else {
            resultContainer.setVisibility(View.GONE);
            resultItem.findViewById(R.id.competitions_partial_list_item_aggregate_upcoming_item_undefined_result).setVisibility(View.VISIBLE);
        }

        return resultItem;
    }

    /**
     * Adds one line per Rank in list order. The displayed position is the list index plus one, not
     * a value read from the Rank.
     */
    private void addCompetitionRankingCells(final ItemViewHolder holder, final CompetitionSummary competitionSummary) { //ranked teams of the competition if has ranking.
        if (!competitionSummary.hasRanking()) {
            return;
        }

        List<Rank> ranking = competitionSummary.getRankings();
        int normalSize = mResources.getDimensionPixelSize(R.dimen.competitions_list_item_player_pic_size);
        Activity activity = null;

        List<Rule> rules = competitionSummary.getCompetition().getRules();

        // Maps each rule's position, parsed as an int, to its background color. A later rule with
        // the same position overwrites an earlier one, and a position that isn't numeric throws.
        SparseArray<String> rulesBgColors = null;
        if (rules != null) {
            rulesBgColors = new SparseArray<>(rules.size());

            for (Rule rule : rules) {
                rulesBgColors.put(Integer.parseInt(rule.getPosition()), rule.getBgColor());
            }
        }


        for (int i = 0; i < ranking.size(); i++) {
            View view = mInflater.inflate(R.layout.classification_list_item, holder.linear, false);
            // The team comes from the view's tag, which is set further down during this same bind,
            // before any click can happen.
            view.setOnClickListener(v -> {
                if (this.mItemClickListener != null) {
                    Team team = (Team) v.getTag();
                    this.mItemClickListener.onItemClick(v, team);
                }
            });
            TextView tvTeamPosition = view.findViewById(R.id.teamPosition);
            ImageView ivTeamPicture = view.findViewById(R.id.teamPicture);
            TextView tvTeamName = view.findViewById(R.id.teamName);
            TextView tvTeamGames = view.findViewById(R.id.teamGames);
            TextView tvTeamDiff = view.findViewById(R.id.teamDiff);
            TextView tvTeamPoints = view.findViewById(R.id.teamPoints);
            TextView tvTeamWins = view.findViewById(R.id.teamWins);
            TextView tvTeamDraws = view.findViewById(R.id.teamDraws);
            TextView tvTeamLoses = view.findViewById(R.id.teamLosses);

            Rank rank = ranking.get(i);

            tvTeamPosition.setText(String.valueOf(i + 1));

            Media badge = rank.getTeam().getBadge();

            // This resolves to the same value on every pass; Glide is used only with an Activity
            // that is not finishing or destroyed.
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }

            if (badge != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity)
                        .load(badge.getThumb())
                        .placeholder(R.drawable.team_badge_placeholder_normal)
                        .error(R.drawable.team_badge_placeholder_normal)
                        .override(normalSize, normalSize)
                        .fitCenter()
                        .into(ivTeamPicture);
            }

            tvTeamName.setText(rank.getTeam().getShortName());
            tvTeamGames.setText(rank.getGamesPlayed());

            // The goal difference is computed from the two parsed strings. For example, 30 for and
            // 12 against gives "+18", 10 and 10 give "0", and 8 and 11 give "-3", whose minus sign
            // comes from String.valueOf.
            int gamesFor = Integer.parseInt(rank.getGamesFor());
            int gamesAgainst = Integer.parseInt(rank.getGamesAgainst());
            int diff = gamesFor - gamesAgainst;

            String diffResult = String.valueOf(diff);
            if (diff > 0) {
                diffResult = "+".concat(diffResult);
            }

            tvTeamDiff.setText(diffResult);
            tvTeamPoints.setText(rank.getPoints());
            if (tvTeamWins != null) {
                tvTeamWins.setText(rank.getGamesWon());
            }
            if (tvTeamDraws != null) {
                tvTeamDraws.setText(rank.getGamesDrawn());
            }
            if (tvTeamLoses != null) {
                tvTeamLoses.setText(rank.getGamesLost());
            }

            view.setTag(rank.getTeam());

            // The followed team's line is disabled so touches on it do not fire the click
            // listener, and its text is drawn bold and blue.
            if (TextUtils.equals(rank.getTeam().getId(), mTeamId)) {
                view.setEnabled(false);

                tvTeamName.setTypeface(ResourcesCompat.getFont(mContext, R.font.roboto_bold));

                int teamColor = ColorUtils.getColor(mContext, R.color.blue_normal);

                tvTeamName.setTextColor(teamColor);
                tvTeamGames.setTextColor(teamColor);
                tvTeamDiff.setTextColor(teamColor);
                tvTeamPoints.setTextColor(teamColor);
                if (tvTeamWins != null) {
                    tvTeamWins.setTextColor(teamColor);
                }
                if (tvTeamDraws != null) {
                    tvTeamDraws.setTextColor(teamColor);
                }
                if (tvTeamLoses != null) {
                    tvTeamLoses.setTextColor(teamColor);
                }
            }

            // A line is tinted when a rule's position equals its 1-based rank. For example, a rule
            // at position "1" colors the first line. Color.parseColor throws
            // IllegalArgumentException on a color string it can't parse.
            if (rulesBgColors != null && rulesBgColors.get(i + 1) != null) {
                view.setBackgroundColor(Color.parseColor(rulesBgColors.get(i + 1)));
            }

            holder.linear.addView(view);
        }
    }

    /**
     * Builds a legend with one colored label per distinct rule definition, packing labels into
     * lines until a line would reach the screen width.
     */
    private void addCompetitionRulesCell(ItemViewHolder holder, Competition competition) {
        if (competition == null || competition.getRules() == null) {
            return;
        }
        LinearLayout rulesPartialContainer = (LinearLayout) mInflater.inflate(R.layout.classification_list_item_rules_container, holder.linear, false);
        LinearLayout rulesContainer = rulesPartialContainer.findViewById(R.id.competition_rules_container);

        int availableWidth = Utils.getScreenWidth(mContext);

        LinearLayout linear = (LinearLayout) mInflater.inflate(R.layout.classification_list_item_rules_line, holder.linear, false);
        Map<Definition, String> rulesDefinitions = new LinkedHashMap<>();
        List<Rule> rules = competition.getRules();
        for (int i = 0; i < rules.size(); i++) {
            // The LinkedHashMap keeps first-seen order and matches keys by Definition's equals, so
            // a repeated definition keeps the color of its first rule.
            if (rules.get(i) != null && rules.get(i).getDefinition() != null && !rulesDefinitions.keySet().contains(rules.get(i).getDefinition())) {
                rulesDefinitions.put(rules.get(i).getDefinition(), rules.get(i).getBgColor());
            }
        }

        for (Map.Entry<Definition, String> definitionEntry : rulesDefinitions.entrySet()) {
            TextView rule = getRuleTextView(holder, definitionEntry.getKey().getLabel(), definitionEntry.getValue());

            // Unconstrained measuring gives the natural widths of the new label and of the line
            // built so far.
            rule.measure(0, 0);
            linear.measure(0, 0);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear.getLayoutParams();

            int dividerWidth = mResources.getDimensionPixelSize(R.dimen.classification_list_item_rule_divider_width);

            int totalWidth = linear.getMeasuredWidth() + rule.getMeasuredWidth() + params.leftMargin + params.rightMargin + dividerWidth * (linear.getChildCount() - 1);
            // When the width is reached, the current line is committed and a fresh line starts
            // with this label.
            if (totalWidth >= availableWidth) {
                rulesContainer.addView(linear);
                linear = (LinearLayout) mInflater.inflate(R.layout.classification_list_item_rules_line, holder.linear, false);
                linear.addView(rule);
            } else {
                linear.addView(rule);
            }
        }
        // The last line is always committed, so a competition whose rules have no definitions
        // still gets one empty legend line.
        rulesContainer.addView(linear);
        holder.linear.addView(rulesPartialContainer);
    }

    /**
     * Tints the first compound drawable (getCompoundDrawables returns left, top, right, bottom)
     * with the rule color and clears the other three sides.
     */
    private TextView getRuleTextView(ItemViewHolder viewHolder, String definitionLabel, String ruleColor) {
        TextView rule = (TextView) mInflater.inflate(R.layout.classification_list_item_rule, viewHolder.linear, false);


        rule.setText(definitionLabel);
        Drawable[] drawables = rule.getCompoundDrawables();
        Drawable drawableLeft = DrawableUtils.tintDrawable(drawables[0], Color.parseColor(ruleColor));
        rule.setCompoundDrawables(drawableLeft, null, null, null);

        return rule;
    }

    /**
     * Chosen by getRoundFormat from the number of upcoming fixtures.
     */
    private enum ROUND_FORMAT {
        LEAGUE,
        TWO_LEGGED_TIE,
        BEST_OF_PLAYOFF
    }

    /**
     * Common base so the adapter's single holder type covers both row holders and header holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class ItemViewHolder extends ViewHolder {
        /**
         * The container that receives every ranking line, match cell and legend; it is emptied at
         * the start of each bind.
         */
        private LinearLayout linear;

        ItemViewHolder(View v) {
            super(v);
            linear = v.findViewById(R.id.linear);
        }

        void cleanHolder() {
            linear.removeAllViews();
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        private TextView competitionName;
        private TextView competitionMatches;
        /**
         * Wins, draws and losses may be null when the header layout lacks those ids, and the
         * binding code checks for that.
         */
        private TextView competitionWins;
        private TextView competitionDraws;
        private TextView competitionLoses;
        private TextView competitionDiff;
        private TextView competitionPoints;

        HeaderViewHolder(View v) {
            super(v);
            competitionName = v.findViewById(R.id.header_competition_name_label);
            competitionMatches = v.findViewById(R.id.header_games_label);
            competitionWins = v.findViewById(R.id.header_win_label);
            competitionDraws = v.findViewById(R.id.header_draw_label);
            competitionLoses = v.findViewById(R.id.header_lose_label);
            competitionDiff = v.findViewById(R.id.header_diff_label);
            competitionPoints = v.findViewById(R.id.header_points_label);
        }
    }
}
