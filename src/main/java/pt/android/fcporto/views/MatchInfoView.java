/*
 * Feed-header card that inflates a match layout into itself and fills it from a Fixture: team
 * names and badges, the score or kick-off hour, penalties, the date or a live label, the
 * competition name, an action tag and a sponsor logo. setMatch binds everything, including the
 * teams. updateOnGoingMatch rebinds only the parts that change during play, and always treats the
 * view as not being in competition details. The current fixture is kept in a field, so row clicks
 * and action-tag clicks pass the latest one to the OnMatchClickListener. Within a bind,
 * setActionButtonVisibility runs before setSponsor and before the competition-name step, because
 * both read the visibility it sets.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Date;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.feed.OnMatchClickListener;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.DebouncedOnClickListener;

public class MatchInfoView extends ConstraintLayout {

    private ImageView homeTeamLogo;
    private ImageView awayTeamLogo;
    private TextView homeTeamTextView;
    private TextView awayTeamTextView;
    private TextView matchCompetitionNameTextView;
    private TextView matchDateTextView;
    private TextView matchHourTextView;
    private TextView homePenaltiesScoreTextView;
    private TextView awayPenaltiesScoreTextView;
    private TextView matchCompetitionNameFooterTextView;
    private LinearLayout actionTagLayout;
    private FrameLayout actionContainer;
    private ImageButton sponsorImage;
    private Space sponsorLeftMargin;
    /**
     * Last fixture bound. The click lambdas read it when the click happens, not when they were
     * created, so they always report the newest fixture.
     */
    private Fixture match;
    /**
     * Null until the listener is set; each click handler checks for null and does nothing in that
     * case.
     */
    private OnMatchClickListener onMatchClickListener;

    public MatchInfoView(Context context) {
        this(context, null);
    }

    public MatchInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below search that inflated tree.
        View root = inflate(getContext(), R.layout.pager_item_feed_header_match, this);
        matchCompetitionNameTextView = root.findViewById(R.id.match_competition_name);

        homeTeamLogo = root.findViewById(R.id.home_team_logo);
        homeTeamTextView = root.findViewById(R.id.home_team_name);
        awayTeamLogo = root.findViewById(R.id.away_team_logo);
        awayTeamTextView = root.findViewById(R.id.away_team_name);
        matchDateTextView = root.findViewById(R.id.match_date_or_live);
        matchHourTextView = root.findViewById(R.id.match_hour_or_result);
        homePenaltiesScoreTextView = root.findViewById(R.id.home_penalties_score);
        awayPenaltiesScoreTextView = root.findViewById(R.id.away_penalties_score);

        matchCompetitionNameFooterTextView = root.findViewById(R.id.match_competition_name_footer);
        actionTagLayout = root.findViewById(R.id.action_tag);
        actionContainer = root.findViewById(R.id.action_container);
        sponsorLeftMargin = root.findViewById(R.id.sponsor_margin);
        sponsorImage = root.findViewById(R.id.sponsor);

        // This is the View.OnClickListener overload. The OnMatchClickListener overload below only
        // stores the listener that this lambda reads on each click.
        setOnClickListener(v -> {
            if (onMatchClickListener != null) {
                onMatchClickListener.onItemClick(v, match);
            }
        });
    }

    public void setOnClickListener(OnMatchClickListener onMatchClickListener) {
        this.onMatchClickListener = onMatchClickListener;
    }

    /**
     * isCompetitionDetails true hides the action tag and the sponsor, collapses the action row and
     * re-anchors the badges through setSponsor.
     */
    public void setMatch(Fixture match, boolean isCompetitionDetails) {
        this.match = match;
        bindMatchInfo(match, isCompetitionDetails);
    }

    /**
     * Team names and badges are not rebound here; they keep the values from the last setMatch.
     */
    public void updateOnGoingMatch(Fixture match) {
        this.match = match;
        bindOnGoingMatchInfo(match);
    }

    /**
     * setMatchScore runs before setMatchDate so that, when a score exists, setMatchDate leaves the
     * score in the hour view. bindTeamsInfo sets the competition name only after the footer
     * visibility has been decided.
     */
    private void bindMatchInfo(Fixture match, boolean isCompetitionDetails) {
        setMatchScore(match);
        setMatchPenalties(match);
        setActionButtonVisibility(match, isCompetitionDetails);
        setSponsor(match, isCompetitionDetails);
        setMatchDate(match);
        bindTeamsInfo(match);
    }

    private void bindOnGoingMatchInfo(Fixture match) {
        setMatchScore(match);
        setMatchPenalties(match);
        setActionButtonVisibility(match, false);
        setSponsor(match, false);
        setMatchDate(match);
        setCompetitionName(match);
    }

    /**
     * With action type NONE the action container and sponsor spacer are hidden and the
     * competition name stays in the footer. Otherwise the footer name is hidden and the name goes
     * in the header.
     */
    private void setActionButtonVisibility(Fixture match, boolean isCompetitionDetails) {
        int actionType = match.getActionType();
        if (actionType == Fixture.NONE || isCompetitionDetails) {
            actionContainer.setVisibility(GONE);
            sponsorLeftMargin.setVisibility(GONE);
            matchCompetitionNameFooterTextView.setVisibility(VISIBLE);
        } else {
            actionContainer.setVisibility(VISIBLE);
            sponsorLeftMargin.setVisibility(VISIBLE);
            matchCompetitionNameFooterTextView.setVisibility(GONE);
            setAction(actionType);
        }
    }

    private void setConstraints() {
        // clone copies the current constraints of this view's children, so applyTo changes only
        // the badge and name constraints listed here.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);

        set.clear(R.id.home_team_logo, ConstraintSet.BOTTOM);
        // Pinning each badge to both the top and bottom of the parent centres it vertically, and
        // each team name then hangs below its own badge.
        set.connect(R.id.home_team_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.home_team_logo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.clear(R.id.home_team_name, ConstraintSet.BOTTOM);
        set.connect(R.id.home_team_name, ConstraintSet.TOP, R.id.home_team_logo, ConstraintSet.BOTTOM);

        set.clear(R.id.away_team_logo, ConstraintSet.BOTTOM);
        set.connect(R.id.away_team_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.away_team_logo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.clear(R.id.away_team_name, ConstraintSet.BOTTOM);
        set.connect(R.id.away_team_name, ConstraintSet.TOP, R.id.away_team_logo, ConstraintSet.BOTTOM);

        set.applyTo(this);
    }

    private void setMatchDate(Fixture match) {

        Context context = getContext();

        int actionType = match.getActionType();

        // With no score, the hour view shows the kick-off time as HH:mm. With a score, it keeps
        // the spanned text that setMatchScore wrote.
        if (!hasScore(match)) {
            matchHourTextView.setText(match.getFormattedMatchHour(context, "HH:mm"));
        }
        // An empty or null date string shows the undetermined label instead of the weekday and
        // dd/MM date.
        String matchDate = !TextUtils.isEmpty(match.getDate()) ? getMatchDate(context, match) : context.getResources()
                .getString(R.string.fixture_fragment_list_item_date_undetermined);
        matchDateTextView.setText(matchDate);
        // The normal colour is set on every bind, so the live colour from an earlier binding does
        // not carry over.
        matchDateTextView.setTextColor(getDateOrLiveColor(context, false));

        Date convertedDate = match.getConvertedDate();
        // The date line becomes "live" only inside the live window checked below.
        if (actionType == Fixture.TRACK_MATCH && convertedDate != null) {
            removeBottomMargin(matchHourTextView);
            setMatchDateAsLive(context, convertedDate, matchDateTextView);
        }
    }

    private void removeBottomMargin(View view) {
        // The cast requires the parent to supply margin layout params. setLayoutParams makes the
        // new margin take effect in the next layout pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
        view.setLayoutParams(layoutParams);
    }

    private int getDateOrLiveColor(Context context, boolean live) {
        return ContextCompat.getColor(context, live ? R.color.orange_stream : R.color.feed_header_item_current_info_color);
    }

    private void bindTeamsInfo(Fixture match) {
        Team homeTeam = match.getHomeTeam();
        Team awayTeam = match.getAwayTeam();

        homeTeamTextView.setText(homeTeam.getShortName());
        awayTeamTextView.setText(awayTeam.getShortName());

        loadBadge(homeTeamLogo, homeTeam.getBadge());
        loadBadge(awayTeamLogo, awayTeam.getBadge());
        setCompetitionName(match);
    }

    private void setCompetitionName(Fixture match) {

        Competition competition = match.getCompetition();
        // A missing competition or top level gives null, which shows as empty text in whichever
        // view is chosen.
        String name = competition != null && competition.getTopLevel() != null ? competition.getTopLevel().getName() : null;
        // Follows the choice made by setActionButtonVisibility, which must run first: a visible
        // footer gets the name, otherwise the header name does.
        if (matchCompetitionNameFooterTextView.getVisibility() == VISIBLE) {
            matchCompetitionNameFooterTextView.setText(name);
        } else {
            matchCompetitionNameTextView.setText(name);
        }
    }

    private void loadBadge(ImageView view, Media media) {
        // The placeholder and the error image are the same drawable, so a null badge or thumb
        // shows it either way. Images are sized to a GAME_AREA_BADGE_SIZE square and fitted
        // without cropping.
        Glide.with(view.getContext())
                .load(media != null ? media.getThumb() : null)
                .override(Globals.GAME_AREA_BADGE_SIZE, Globals.GAME_AREA_BADGE_SIZE)
                .fitCenter()
                .placeholder(R.drawable.team_badge_placeholder_next)
                .error(R.drawable.team_badge_placeholder_next)
                .into(view);
    }

    private boolean hasScore(Fixture match) {
        String homeTeamScore = match.getHomeTeamScore();
        String awayTeamScore = match.getAwayTeamScore();
        // Both scores must be non-empty; a single score on its own counts as no score.
        return !TextUtils.isEmpty(homeTeamScore) && !TextUtils.isEmpty(awayTeamScore);
    }

    private void setMatchScore(Fixture match) {
        Context context = matchHourTextView.getContext();
        if (hasScore(match)) {
            String homeTeamScore = match.getHomeTeamScore();
            String awayTeamScore = match.getAwayTeamScore();

            // The home span starts at index 0, which requires the format to put the home score
            // first. The away span starts at the last occurrence of the away score. For example,
            // with "10" and "2", the home span is 0 to 2, and the away span begins where the last
            // "2" is found.
            SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.match_score_format,
                    homeTeamScore, awayTeamScore));

            // getIsMain() equal to 1 marks the main team, whose score is coloured blue; the other
            // side's score is white.
            ssb.setSpan(new ForegroundColorSpan(getScoreColor(context, match.getHomeTeam().getIsMain() == 1)), 0,
                    homeTeamScore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ssb.setSpan(new ForegroundColorSpan(getScoreColor(context, match.getAwayTeam().getIsMain() == 1)),
                    ssb.toString().lastIndexOf(awayTeamScore), ssb.toString().lastIndexOf(awayTeamScore) + awayTeamScore.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            matchHourTextView.setText(ssb);
        }
    }

    private int getScoreColor(Context context, boolean isMainTeam) {
        return ColorUtils
                .getColor(context, isMainTeam ? R.color.blue_normal : R.color.white);
    }

    private void setMatchPenalties(Fixture match) {
        // Both penalty scores are required. Otherwise both labels are hidden, so a recycled view
        // does not show old penalties.
        boolean hasPenaltiesScore = !TextUtils.isEmpty(match.getHomeTeamPenaltiesScore())
                && !TextUtils.isEmpty(match.getAwayTeamPenaltiesScore());
        if (hasPenaltiesScore) {
            Context context = getContext();
            homePenaltiesScoreTextView.setText(context.getString(R.string.feed_header_item_penalties_score_text,
                    match.getHomeTeamPenaltiesScore()));
            awayPenaltiesScoreTextView.setText(context.getString(R.string.feed_header_item_penalties_score_text,
                    match.getAwayTeamPenaltiesScore()));

            homePenaltiesScoreTextView.setTextColor(getScoreColor(context, match.getHomeTeam().getIsMain() == 1));
            awayPenaltiesScoreTextView.setTextColor(getScoreColor(context, match.getAwayTeam().getIsMain() == 1));

            homePenaltiesScoreTextView.setVisibility(VISIBLE);
            awayPenaltiesScoreTextView.setVisibility(VISIBLE);
        } else {
            homePenaltiesScoreTextView.setVisibility(GONE);
            awayPenaltiesScoreTextView.setVisibility(GONE);
        }
    }

    private void setMatchDateAsLive(Context context, Date dateMatch, TextView matchDate) {
        long kickoffMillis = dateMatch.getTime();
        long nowMillis = System.currentTimeMillis();
        // Both bounds are strict. With a kick-off at 0 ms, the live label appears only for now
        // between 1 and GAME_TIME_MS - 1; at other times the date text from setMatchDate stays.
        if (nowMillis > kickoffMillis && nowMillis < kickoffMillis + Globals.GAME_TIME_MS) {
            matchDate.setText(context.getResources().getString(R.string.feed_header_item_time_state_current_game));
            matchDate.setTextColor(getDateOrLiveColor(context, true));
        }
    }

    private String getMatchDate(Context context, Fixture match) {
        // Fills match_date_format with the weekday and a day/month such as 05/03.
        return context.getString(R.string.match_date_format, match.getWeekDay(context),
                match.getFormattedDate("dd/MM"));
    }

    private void setSponsor(Fixture match, boolean isCompetitionDetails) {
        // The logo becomes visible only once it has loaded, because the listener sets its
        // visibility; until then the view keeps its previous visibility.
        if (match.hasSponsor() && !isCompetitionDetails) {
            Glide.with(getContext())
                    .load(match.getSponsor().getLogo())
                    .listener(getRequestListener(match))
                    .into(sponsorImage);
        } else {
            sponsorImage.setVisibility(GONE);
            // setActionButtonVisibility has already hidden the container whenever
            // isCompetitionDetails is true, so in a normal bind this block runs for every
            // competition-details binding.
            if (actionContainer.getVisibility() == GONE) {
                if (isCompetitionDetails) {
                    actionTagLayout.setVisibility(GONE);
                    setConstraints();
                }
            }
        }
    }

    private RequestListener<Drawable> getRequestListener(Fixture match) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                sponsorImage.setVisibility(GONE);
                // Returning false lets Glide carry on with its own handling of the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Returning false below lets Glide put the loaded drawable into sponsorImage after
                // it is made visible.
                sponsorImage.setVisibility(VISIBLE);

                String sponsorUrl = match.getSponsorUrl();
                if (!TextUtils.isEmpty(sponsorUrl)) {
                    // The click opens the sponsor URL that was read when the logo loaded.
                    sponsorImage.setOnClickListener(new DebouncedOnClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            openSponsorUrl(sponsorUrl);
                        }
                    });
                }
                return false;
            }
        };
    }

    private void openSponsorUrl(String sponsorUrl) {
        CustomTabsUtils.launchUrl(getContext(), sponsorUrl);
    }

    private void setAction(int actionType) {
        // These views are looked up under actionTagLayout on every call instead of using the
        // actionContainer field.
        FrameLayout actionContainer = actionTagLayout.findViewById(R.id.action_container);
        TextView actionTag = actionContainer.findViewById(R.id.action);
        LottieAnimationView liveAnimation = actionContainer.findViewById(R.id.track_match_animation);

        // A recycled view may still be playing the live animation from an earlier TRACK_MATCH
        // binding, so it is stopped and hidden for any other type.
        if (isTrackAnimationVisible(liveAnimation) && actionType != Fixture.TRACK_MATCH) {
            resetAnimationState(liveAnimation);
        }

        // Available tickets and track match use the default appearance; match info switches to the
        // blue variant with a stroked background.
        int style = R.style.MatchActionTextAppearance;
        int actionTextRes = 0;
        int bgResId = 0;
        // Any other type leaves text and background as 0, an invalid resource id.
        switch (actionType) {
            case Fixture.AVAILABLE_TICKETS:
                actionTextRes = R.string.feed_item_action_available_tickets;
                bgResId = R.drawable.ripple_shape_blue_solid_rounded_rectangle;
                break;
            case Fixture.MATCH_INFO:
                actionTextRes = R.string.feed_item_action_match_info;
                bgResId = R.drawable.ripple_shape_blue_stroke;
                style = R.style.MatchActionTextAppearance_Blue;
                break;
            // No background is set for this type, so setBackgroundResource(0) below removes any
            // background left from an earlier binding.
            case Fixture.TRACK_MATCH:
                actionTextRes = R.string.feed_item_action_assist;
                break;
        }

        TextViewCompat.setTextAppearance(actionTag, style);
        actionTag.setBackgroundResource(bgResId);
        actionTag.setText(actionTextRes);
        // actionType is fixed at binding time, but match is read when the click happens. The tag's
        // parent is passed on as the clicked view.
        actionTag.setOnClickListener(v -> {
            if (onMatchClickListener != null) {
                onMatchClickListener.onItemActionClick((View) v.getParent(), match, actionType);
            }
        });

        // The animation is made visible and started on every TRACK_MATCH bind, whatever state it
        // was in before.
        if (actionType == Fixture.TRACK_MATCH) {
            liveAnimation.setVisibility(VISIBLE);
            liveAnimation.playAnimation();
        }
    }

    public void enableActionButtonAnimations(boolean play) {
        // The lookup returns null when the layout has no animation view, and the method then does
        // nothing.
        LottieAnimationView trackMatchAnimation = findViewById(R.id.track_match_animation);
        if (trackMatchAnimation == null) {
            return;
        }

        // The animation is started or cancelled only when its current state differs from the
        // request. Its visibility is not changed here.
        if (play && !trackMatchAnimation.isAnimating()) {
            trackMatchAnimation.playAnimation();
        } else if (!play && trackMatchAnimation.isAnimating()) {
            trackMatchAnimation.cancelAnimation();
        }
    }

    private boolean isTrackAnimationVisible(LottieAnimationView liveAnimation) {
        return liveAnimation.getVisibility() == VISIBLE;
    }

    private void resetAnimationState(LottieAnimationView liveAnimation) {
        // Only an animation that is running gets hidden; a visible animation that has already
        // stopped keeps its visibility.
        if (liveAnimation.isAnimating()) {
            liveAnimation.cancelAnimation();
            liveAnimation.setVisibility(GONE);
        }
    }
}
