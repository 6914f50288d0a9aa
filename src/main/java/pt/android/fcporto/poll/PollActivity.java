/*
 * Shows one poll opened from a link: the first path segment of the launching Intent's data Uri is
 * taken as the poll id, the poll is fetched with statistics, and a ViewFlipper switches between
 * the loading, generic error, network error and content pages. When a user with an id is logged
 * in, that user's stored vote is copied onto the fetched poll before it is bound to the PollView.
 * Answer clicks from the view either start sign-in for a result, after which the feed is told to
 * refresh and the poll is fetched again, or submit the answer, store it locally and refresh the
 * view with the returned statistics. A failed submit shows a dialog instead of switching to an
 * error page.
 */
package pt.android.fcporto.poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.feed.FeedClient;
import pt.android.fcporto.feed.adapters.FeedAdapter;
import pt.android.fcporto.models.ErrorModel;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.FeedItemSharedPreferencesManager;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.PollStatistics;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.TargaryenDialog;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.views.PollView;
import retrofit2.Call;

public class PollActivity extends AppCompatActivity {
    /**
     * Shares the feed adapter's request code; onActivityResult reacts only to a successful result
     * carrying this code.
     */
    public static final int FEED_START_SESSION_REQUEST_CODE = FeedAdapter.FEED_START_SESSION_REQUEST_CODE;
    private static final String TAG = "PollActivity";
    private View mLoadingLayout;
    private ViewFlipper flipper;
    private PollView pollView;

    private String pollId;
    /**
     * Null when no user with a non-empty id is logged in; every use checks for null, so votes are
     * then neither read nor stored.
     */
    private FeedItemSharedPreferencesManager mSharedPreferencesManager;
    private FeedItemPoll mFeedItemPoll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        initSharedPreferencesManager();
        initView();
        prepareToolbar();
        // The loading page stays visible until the asynchronous request below reports success or
        // failure.
        showLoading();

        // For example, a Uri with the path /abc/def gives the poll id "abc"; a Uri with no path
        // segments, or no Uri at all, closes the activity without any request.
        Uri uri = getIntent().getData();
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.isEmpty()) {
                finish();
                return;
            }

            pollId = pathSegments.get(0);
            requestData(pollId);

        } else {
            Log.w(TAG, "It seems like the Uri doesn't exist and Poll's details can't be shown.");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful sign-in the feed is told to refresh, the new user's vote memory is
        // opened and the poll is fetched again with the new session token and login state.
        if (requestCode == FEED_START_SESSION_REQUEST_CODE && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MessageEvent("Refresh Feed", MessageEvent.REFRESH_FEED));
            initSharedPreferencesManager();
            requestData(pollId);
        }

    }

    /**
     * With no usable user the previous manager, or null, is kept; after a sign-in this call swaps
     * in the new user's instance.
     */
    private void initSharedPreferencesManager() {
        UserModel user = UserUtils.getLoggedUser();
        if (user != null && StringUtils.isNotEmpty(user.getId())) {
            mSharedPreferencesManager = FeedItemSharedPreferencesManager.getInstance(this, user.getId());
        }
    }

    private void prepareToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_nav_back);
        toolbar.setNavigationOnClickListener(view -> NavUtils.navigateUpFromSameTask(PollActivity.this));
    }

    private void initView() {
        flipper = findViewById(R.id.view_flipper);
        mLoadingLayout = findViewById(R.id.loading);
        // The loading, error and network-error pages all share one listener that retries the
        // request with the current pollId when tapped.
        mLoadingLayout.setOnClickListener(errorClickListener);

        View error = findViewById(R.id.error_layout);
        View networkError = findViewById(R.id.error_network_layout);
        error.setOnClickListener(errorClickListener);
        networkError.setOnClickListener(errorClickListener);

        pollView = (PollView) findViewById(R.id.poll_view);
        pollView.setPollAnswerClickListener(getPollAnswerClickListener());
    }

    private PollView.OnPollAnswerClickListener getPollAnswerClickListener(){
        return new PollView.OnPollAnswerClickListener() {
            @Override
            public void onLoginPageOpened() {

                PollActivity.this.openLoginPage();
            }

            @Override
            public void onAnswerSubmitted(String pollId, String answerId) {
                PollActivity.this.submitAnswer(pollId, answerId);

            }
        };
    }

    private View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestData(pollId);
        }
    };

    /**
     * The child indexes 0 to 3 used here and in the three methods below must match the order of
     * the flipper's children in the layout.
     */
    private void showLoading() {
        flipper.setDisplayedChild(0);
        flipper.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    private void showGenericError() {
        flipper.setDisplayedChild(1);
        stopLoadingAnimation();

    }

    private void showNetworkError() {
        flipper.setDisplayedChild(2);
        stopLoadingAnimation();
    }

    private void showData() {
        flipper.setDisplayedChild(3);
        stopLoadingAnimation();
    }


    /**
     * The first child of the loading layout must have an AnimationDrawable background, or none,
     * for the cast to succeed; with no background nothing is started.
     */
    private void startLoadingAnimation() {
        ViewGroup root = (ViewGroup) mLoadingLayout;
        View animView = root.getChildAt(0);
        AnimationDrawable frameAnimation = (AnimationDrawable) animView.getBackground();

        if (null != frameAnimation) {
            frameAnimation.start();
        }
    }

    private void stopLoadingAnimation() {
        ViewGroup root = (ViewGroup) mLoadingLayout;
        View animView = root.getChildAt(0);

        AnimationDrawable frameAnimation = (AnimationDrawable) animView.getBackground();

        if (null != frameAnimation) {
            frameAnimation.stop();
        }
    }

    private void requestData(String pollId) {
        // Without a session the token is null, and the poll is requested without one.
        LoginResponseModel user = UserUtils.getSessionData();
        String token = user != null ? user.getAccessToken(): null;
        // Field selection sent with the request; names in parentheses pick sub-fields of the
        // nested objects.
        String fields = "uuid,name,status,start_date,end_date,title,answers(uuid,position,text),match(id,date,competition(name,top_level(name)),home_team(short_name,is_main,badge(thumb)),away_team(short_name,is_main,badge(thumb)),home_team_score,away_team_score,season(id,name),has_hour,home_team_penalties_score,away_team_penalties_score),sponsor(id,uuid,acronym,short_name),sponsor_title,visibility(mobile,website)";
        // A value of 1 asks for answer statistics to be included in the response.
        int includeStatistics = 1;
        Call<BaseModel<FeedItemPoll>> call = FeedClient.getInstance().getPoll(pollId, token, fields, includeStatistics);
        call.enqueue(new TargaryanCallback<BaseModel<FeedItemPoll>>() {
            @Override
            public void onSuccess(BaseModel<FeedItemPoll> data) {
                mFeedItemPoll = data.getData();
                // The stored vote is looked up by the fetched poll's uuid, not the Uri segment,
                // and must be set before bindData so the view receives it with the poll.
                validatePollVote(mFeedItemPoll.getUuid());
                bindData();
                showData();
            }

            @Override
            public void onFailure(ResponseError error) {
                // The two failure kinds go to different flipper pages; both pages retry on tap
                // through errorClickListener.
                if (error.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }

            }
        });
    }

    private void validatePollVote(final String pollId) {
        // Only runs when a manager exists, so without a logged-in user the fetched poll keeps
        // whatever submission the response carried.
        if(mSharedPreferencesManager != null) {
            String vote = mSharedPreferencesManager.getPollVote(pollId);
            mFeedItemPoll.setSubmission(vote);
        }
    }

    private void bindData() {
        if(pollView != null){
            pollView.setData(mFeedItemPoll, UserUtils.isLoggedIn());
        }
    }

    private void openLoginPage() {
        startActivityForResult(new Intent(this, SingleSignOnActivity.class), FEED_START_SESSION_REQUEST_CODE);
    }

    /**
     * Reached from the PollView answer callback; the token is read from the session with no null
     * check, so a session must already exist here.
     */
    private void submitAnswer(final String pollId, final String answerId) {
        LoginResponseModel user = UserUtils.getSessionData();
        String token = user.getAccessToken();

        Call<BaseModel<PollStatistics>> call = FeedClient.getInstance().answerPoll(pollId, token, answerId);
        call.enqueue(new TargaryanCallback<BaseModel<PollStatistics>>() {
            @Override
            public void onSuccess(BaseModel<PollStatistics> data) {
                // The vote is stored first, so a later fetch of this poll picks it up again in
                // validatePollVote.
                savePollVote(pollId, answerId);
                refreshPollAnswers(answerId, data.getData());
            }

            @Override
            public void onFailure(ResponseError error) {
                showPopupWithErrorMessage(error);
            }
        });
    }

    private void savePollVote(final String pollId, final String answerId) {
        if(mSharedPreferencesManager != null){
            mSharedPreferencesManager.savePollVote(pollId, answerId);
        }
    }

    /**
     * The submission is also written to mFeedItemPoll, so a later bindData shows the chosen
     * answer; nothing is updated when pollView is null.
     */
    private void refreshPollAnswers(String answerId, PollStatistics data) {
        boolean isLoggedIn = UserUtils.isLoggedIn();
        if(pollView != null){
            mFeedItemPoll.setSubmission(answerId);
            pollView.refreshPollAnswers(answerId, mFeedItemPoll, data, isLoggedIn);
        }
    }

    private void showPopupWithErrorMessage(ResponseError error) {

        String errorMsg = getErrorMessage(this, error);
        TargaryenDialog.showCommonDialog(
                this,
                getString(R.string.app_name).toUpperCase(Locale.getDefault()),
                errorMsg,
                getString(R.string.app_ok),
                null);
    }

    /**
     * Precedence: the network error text wins, then a non-empty message from the server's error
     * model, otherwise the generic submit-error string.
     */
    private String getErrorMessage(Context context, ResponseError error) {
        String errorMsg = context.getString(R.string.feed_item_tag_poll_submit_answer_generic_error);

        ErrorModel errorModel = error.getError();
        if (error.isNetworkError()) {
            errorMsg = context.getString(R.string.error_network);
        } else if (errorModel != null && !TextUtils.isEmpty(errorModel.getMessage())) {
            errorMsg = errorModel.getMessage();
        }
        return errorMsg;
    }

}
