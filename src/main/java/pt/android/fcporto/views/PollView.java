/*
 * Shows one poll card from the feed: a type tag, title, optional match summary, optional sponsor,
 * and one inflated row per answer, each lettered from 'A' onward. setData binds everything in one
 * pass, and each row's click either asks the host to open the login page, shows a closed-poll
 * snackbar, or starts a loading animation and reports the chosen answer through
 * OnPollAnswerClickListener. The host then calls refreshPollAnswers or updateAnswer with fresh
 * statistics. These fade out the loader and re-run the same colour and bar-width logic used at
 * bind time. Rows are found by position, so statistics must come in the same order as the answers
 * bound.
 */
package pt.android.fcporto.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.feed.OnMatchClickListener;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.PollAnswerStatistics;
import pt.android.fcporto.models.PollItem;
import pt.android.fcporto.models.PollStatistics;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.Utils;

public class PollView extends ConstraintLayout {

    private static final String TAG = PollView.class.getSimpleName();
    /**
     * Receives login and answer-submission events; when null, those clicks do nothing beyond the
     * local loading animation.
     */
    private OnPollAnswerClickListener pollAnswerClickListener;
    private ImageView tagIcon;
    private TextView tagLabel;
    private TextView title;
    private TextView sponsorLabel;
    private ImageView sponsorPicture;
    private Group sponsorInfo;
    /**
     * Holds one child per answer, in the order of FeedItemPoll.getItems, which is what lets
     * updateAnswer address a row by index.
     */
    private LinearLayout optionsLayout;

    public PollView(Context context) {
        this(context, null);
    }

    public PollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // hierarchy; they must run before setData.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_poll, this, true);

        tagIcon = (ImageView) findViewById(R.id.type_tag);
        tagLabel = (TextView) findViewById(R.id.tag_label);
        title = (TextView) findViewById(R.id.title);
        sponsorLabel = (TextView) findViewById(R.id.sponsor_label);
        sponsorPicture = (ImageView) findViewById(R.id.sponsor_picture);
        sponsorInfo = (Group) findViewById(R.id.sponsor_group);
        optionsLayout = (LinearLayout) findViewById(R.id.options);
    }

    public void setPollAnswerClickListener(OnPollAnswerClickListener pollAnswerClickListener) {
        this.pollAnswerClickListener = pollAnswerClickListener;
    }

    private View.OnClickListener getTagLabelClickListener() {
        return view -> openLoginPage();
    }

    private View.OnClickListener getItemPollAnswerClickListener(final LottieAnimationView loadingView,
                                                                final FeedItemPoll poll,
                                                                final PollItem item,
                                                                boolean isLoggedIn) {
        return view -> {
            // The checks run in order, so a logged-out user always gets the login prompt, even on
            // a closed poll. An open poll that was already voted on falls through every branch and
            // the click does nothing.
            if (!isLoggedIn) {
                openLoginPage();
            } else if (poll.isPollClosed()) {
                showMessage();
            } else if (poll.isPollOpen() && !poll.isAlreadyVoted()) {
                // The loader keeps playing until updateAnswer fades it out for this row.
                startLoading(loadingView);
                submitAnswer(poll.getUuid(), item.getId());
            }
        };
    }

    private OnMatchClickListener getMatchClickListener(final Context context) {
        return new OnMatchClickListener() {
            @Override
            public void onItemClick(View view, Fixture fixture) {
                openGameArea(view, fixture, getFixtureUri(fixture, Globals.PUSH_SCHEME_ID_GAME));
            }

            @Override
            public void onItemActionClick(View view, Fixture fixture, int actionItemId) {
                // Action ids other than the three cases below are ignored.
                switch (actionItemId) {
                    case Fixture.AVAILABLE_TICKETS:
                        // Builds the ticket store address from the language and two path suffixes
                        // taken from string resources, plus a query flag marking the request as
                        // coming from the app.
                        String ticketsUrl = String.format("https://www.club.example/%1$s/%2$s/%3$s?%4$s",
                                context.getString(R.string.app_lang),
                                context.getString(R.string.store_url_suffix),
                                context.getString(R.string.ticket_url_suffix),
                                "mobile_app=1");
                        CustomTabsUtils.launchUrl(view.getContext(), ticketsUrl);
                        break;
                    case Fixture.MATCH_INFO:
                        // Goes two levels up from the tapped action view so that openGameArea gets
                        // an ancestor that holds the team logo views used for the shared-element
                        // transition.
                        View matchPrediction = (View) view.getParent();
                        openGameArea((View) matchPrediction.getParent(), fixture, getFixtureUri(fixture, Globals.PUSH_SCHEME_ID_INITIAL_SQUAD));
                        break;
                    case Fixture.TRACK_MATCH:
                        View card = (View) view.getParent();
                        openGameArea((View) card.getParent(), fixture, getFixtureUri(fixture, Globals.PUSH_SCHEME_ID_GAME));
                        break;
                }
            }
        };
    }

    public void setData(FeedItemPoll item, final boolean isLoggedIn) {
        tagIcon.setImageResource(R.drawable.feed_item_tag_icon_poll);
        // The tag label works as a login prompt, so it is shown and clickable only while logged
        // out; the listener is cleared when logged in.
        tagLabel.setVisibility(isLoggedIn ? GONE : VISIBLE);
        tagLabel.setOnClickListener(isLoggedIn ? null : getTagLabelClickListener());
        title.setText(item.getTitle());
        setMatchInfo(item.getMatch());
        addPollOptions(item, isLoggedIn);

        boolean hasValidSponsor = item.hasValidSponsor();
        sponsorInfo.setVisibility(hasValidSponsor ? VISIBLE : GONE);
        if (hasValidSponsor) {
            sponsorLabel.setText(item.getSponsorTitle());
            // Glide loads the picture asynchronously and falls back to the placeholder drawable if
            // the load fails.
            Glide.with(sponsorPicture.getContext())
                    .load(item.getSponsorPictureUrl())
                    .error(R.drawable.common_pic_placeholder)
                    .into(sponsorPicture);
        }
    }

    private void setMatchInfo(Fixture match) {
        final MatchInfoView matchInfoView = (MatchInfoView) findViewById(R.id.game_info);
        // The match view is looked up on every call and hidden when there is no fixture, so a
        // rebound card never keeps a stale match.
        matchInfoView.setVisibility(match == null ? GONE : VISIBLE);
        if (match == null) return;

        matchInfoView.setOnClickListener(getMatchClickListener(matchInfoView.getContext()));
        matchInfoView.setMatch(match, true);
    }

    private void addPollOptions(FeedItemPoll item, boolean isLoggedIn) {
        // Clearing first stops rebinding a recycled view from appending a second set of rows.
        optionsLayout.removeAllViews();
        final ArrayList<PollItem> answers = item.getItems();
        // With null answers the options area stays empty; an empty list has the same result
        // without the warning.
        if (answers == null) {
            Log.w(TAG, "It seems that this is a poll with no available answers. Should not be possible.");
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(optionsLayout.getContext());
        // Post-increment gives the first answer 'A', the second 'B', and so on, following char
        // order.
        char code = 'A';
        for (final PollItem pollItem : answers) {
            // The row is inflated without attaching so that optionsLayout's layout params are
            // used; preparePollItem adds it at the end once it is bound.
            final View pollItemView = inflater.inflate(R.layout.feed_item_poll_option, optionsLayout, false);
            preparePollItem(pollItemView, pollItem, item, code++, isLoggedIn);
        }
    }

    private void preparePollItem(View pollItemView, PollItem item, FeedItemPoll feedItemPoll, char code, boolean isLoggedIn) {
        final TextView index = (TextView) pollItemView.findViewById(R.id.index);
        final TextView description = (TextView) pollItemView.findViewById(R.id.description);
        final TextView percentage = (TextView) pollItemView.findViewById(R.id.percentage);
        final View percentagePb = pollItemView.findViewById(R.id.percentage_progress);
        final LottieAnimationView loadingView = (LottieAnimationView) pollItemView.findViewById(R.id.answer_loading);

        updatePollColors(pollItemView, item, feedItemPoll, isLoggedIn, index, percentagePb);

        index.setText(String.valueOf(code));
        description.setText(item.getTitle());
        percentage.setText(item.getPercentageLabel());
        // The row itself is the ConstraintLayout whose constraints are animated, so the
        // feed_item_poll_option root must be a ConstraintLayout.
        animateAnswerPercentage((ConstraintLayout) pollItemView, feedItemPoll, item.getPercentage(), isLoggedIn);
        pollItemView.setOnClickListener(getItemPollAnswerClickListener(loadingView, feedItemPoll, item, isLoggedIn));
        optionsLayout.addView(pollItemView);
    }

    private void updatePollColors(View pollItemView, PollItem item, FeedItemPoll feedItemPoll, boolean isLoggedIn, TextView index, View percentagePb) {
        // Logged-in rows start from the default background and switch to the highlighted one only
        // for the user's own vote.
        @DrawableRes int backgroundRes = R.drawable.poll_item_background;
        @ColorRes int indexColor;
        if (isLoggedIn) {
            if (item.isMyVote()) {
                backgroundRes = R.drawable.poll_item_my_answer;
            }
            // The letter turns white once the user has voted, or on a closed poll for answers that
            // got some votes. For example, a closed, unvoted poll gives white to an answer at 0.4
            // and accent colour to one at 0.
            if (feedItemPoll.isAlreadyVoted() || (!feedItemPoll.isAlreadyVoted() && feedItemPoll.isPollClosed() && item.getPercentage() != 0f)) {
                indexColor = R.color.white;
            } else {
                indexColor = R.color.colorAccent;
            }
        } else {
            backgroundRes = R.drawable.poll_item_background;
            indexColor = R.color.colorAccent;
        }

        pollItemView.setBackgroundResource(backgroundRes);
        index.setTextColor(ContextCompat.getColor(index.getContext(), indexColor));
        // The winner style follows isMostVoted whether or not the user is logged in; the bar may
        // still be hidden by animateAnswerPercentage.
        percentagePb.setBackgroundResource(item.isMostVoted() ? R.drawable.poll_percentage_winner : R.drawable.poll_percentage_regular);
    }

    private void animateAnswerPercentage(ConstraintLayout layout, FeedItemPoll feedItemPoll, float percentage, boolean isLoggedIn) {
        final boolean showPercentage = showPercentage(isLoggedIn, feedItemPoll);
        // The delayed transition has to start before the new constraints are applied, so the width
        // and visibility changes animate instead of jumping.
        TransitionManager.beginDelayedTransition(layout);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the row's current constraints, so only the bar width and the two
        // visibilities change.
        constraintSet.clone(layout);
        constraintSet.constrainPercentWidth(R.id.percentage_progress, getPercentage(percentage));
        constraintSet.setVisibility(R.id.percentage_progress, showPercentage ? VISIBLE : GONE);
        constraintSet.setVisibility(R.id.percentage, showPercentage ? VISIBLE : GONE);
        constraintSet.applyTo(layout);
    }

    private float getPercentage(float percentage) {
        // constrainPercentWidth takes a fraction of the parent width. Any non-zero value is raised
        // to at least 0.1 so a small share still shows a visible bar: 0.03 becomes 0.1, 0.45 stays
        // 0.45, and 0 stays 0, so the bar has no width.
        return (percentage != 0f) ? Math.max(0.1f, percentage) : 0f;
    }

    private boolean showPercentage(boolean isLoggedIn, FeedItemPoll feedItemPoll) {
        if (!isLoggedIn) return false;
        // Logged-in users see results only after voting or once the poll is closed; the second
        // operand needs only isPollClosed, since isAlreadyVoted is already false there.
        return feedItemPoll.isAlreadyVoted() || (!feedItemPoll.isAlreadyVoted() && feedItemPoll.isPollClosed());
    }

    private Uri getFixtureUri(Fixture fixture, String section) {
        return new Uri.Builder()
                .scheme(Globals.PUSH_SCHEME)
                .authority(section)
                .path(fixture.getId())
                .build();
    }

    private void openGameArea(View source, Fixture fixture,final Uri uri) {
        Context context = source.getContext();
        // The cast requires the view to sit in an Activity context; a plain application or wrapped
        // context would throw ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, GameAreaActivity.class);
        intent.putExtra("game_area_activity:fixture", fixture);
        intent.setData(uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The logo views are paired with transition names that GameAreaActivity is expected to
            // share, so the logos animate across screens.
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    Pair.create(source.findViewById(R.id.home_team_logo), "home_team_logo"),
                    Pair.create(source.findViewById(R.id.away_team_logo), "away_team_logo")).toBundle();
            context.startActivity(intent, options);
        } else {
            context.startActivity(intent);
            // overridePendingTransition only takes effect when called right after startActivity,
            // which is why it follows the call.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void openLoginPage() {
        if (pollAnswerClickListener != null) {
            pollAnswerClickListener.onLoginPageOpened();
        }
    }

    private void showMessage() {
        Utils.showSnackbar(this, getContext().getString(R.string.feed_item_tag_poll_closed_message));
    }

    private void submitAnswer(String pollUuid, String answerUuid) {
        if (pollAnswerClickListener != null) {
            pollAnswerClickListener.onAnswerSubmitted(pollUuid, answerUuid);
        }
    }

    public void refreshPollAnswers(String pollUuid, FeedItemPoll feedItemPoll, PollStatistics pollStatistics, boolean isLoggedIn) {
        ArrayList<PollAnswerStatistics> answers = pollStatistics.getAnswers();
        // Each statistics entry i updates child i of optionsLayout, so the lists must line up
        // one-to-one.
        if (optionsLayout == null || answers == null) return;
        for (int i = 0; i < answers.size(); i++) {
            final PollAnswerStatistics pollAnswerStatistics = answers.get(i);
            // Each entry is wrapped in a PollItem, so updateAnswer can reuse the same colour and
            // width logic as the first bind.
            updateAnswer(i, feedItemPoll, new PollItem(pollAnswerStatistics, pollUuid), isLoggedIn);
        }
    }

    public void startLoading(LottieAnimationView loadingView) {
        loadingView.setVisibility(VISIBLE);
        loadingView.playAnimation();
    }

    public void updateAnswer(int position, FeedItemPoll feedItemPoll, PollItem pollItem, boolean isLoggedIn) {
        // There is no bounds check; a position beyond the bound rows makes getChildAt return null,
        // and the next line would then throw.
        final ViewGroup pollItemView = (ViewGroup) optionsLayout.getChildAt(position);
        final TextView index = (TextView) pollItemView.findViewById(R.id.index);
        final TextView percentage = (TextView) pollItemView.findViewById(R.id.percentage);
        final View percentagePb = pollItemView.findViewById(R.id.percentage_progress);
        final LottieAnimationView loadingView = (LottieAnimationView) pollItemView.findViewById(R.id.answer_loading);

        // The loader fades out over 200 ms; the row's label, colours and bar change only in the
        // end action, after the fade.
        loadingView.animate()
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(GONE);
                    percentage.setText(pollItem.getPercentageLabel());
                    updatePollColors(pollItemView, pollItem, feedItemPoll, isLoggedIn, index, percentagePb);
                    animateAnswerPercentage((ConstraintLayout) pollItemView, feedItemPoll, pollItem.getPercentage(), isLoggedIn);
                })
                .start();
    }


    public interface OnPollAnswerClickListener {
        /**
         * Fired when a logged-out user taps the tag label or an answer; the host decides how to
         * show login.
         */
        void onLoginPageOpened();

        /**
         * Carries the poll uuid and the chosen answer id; the host is expected to answer later
         * through refreshPollAnswers or updateAnswer.
         */
        void onAnswerSubmitted(String pollUuid, String answerUuid);
    }
}
