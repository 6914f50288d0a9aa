/*
 * Plays a live HLS stream full screen in landscape through ExoPlayer, with IMA ads wrapped around
 * the content, and keeps the stream's labels in step with a Firebase Realtime Database node. The
 * StreamMedia from the launching intent, or the first snapshot from the database, triggers
 * setContent. setContent builds the player, ads loader, listeners, cast consumer and toolbar.
 * Later snapshots either rebuild everything when the stream id changes, refresh the labels for the
 * same id, or finish the activity when the stream is absent or offline. Taps toggle a toolbar and
 * info overlay through a ConstraintSet transition that also drives a Lottie live pulse. A Handler
 * ticks once a second to refresh the elapsed-time label and count viewing time, which onStop
 * reports to analytics.
 */
package pt.android.fcporto.stream;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.mediarouter.media.MediaRouter;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.StreamMedia;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.ChromeCastUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPShareUtils;

/**
 * Implements AdEvent.AdEventListener because setupVideoPlayer registers this activity with the
 * ImaAdsLoader, so every ad lifecycle event arrives at onAdEvent.
 */
public class StreamingActivity extends AppCompatActivity implements AdEvent.AdEventListener {

    private static final String TAG = "StreamingActivity";
    /**
     * The only message id the timestamp Handler acts on; any other message is left unhandled.
     */
    private static final int HANDLER_UPDATE_TIMESTAMP_MSG = 100;

    /**
     * Intent extra key under which callers must put a Parcelable StreamMedia. Without it the
     * screen waits for the first Firebase snapshot before building a player.
     */
    public static final String BUNDLE_STREAM_MEDIA = "bundle:stream_media";

    /**
     * Current stream. It is null until the intent or a snapshot supplies one, and each snapshot
     * replaces it, even when the id is unchanged.
     */
    private StreamMedia mStreamMedia;
    private PlayerView mPlayerView;
    private SimpleExoPlayer mVideoPlayer;
    private ImaAdsLoader mAdsLoader;
    private View mClickLayer, mNavBackBtn, mLoading, mStreamData;
    private TextView mViewersTextView, mTitleTextView, mDescriptionTextView, mTimeTextView;

    private Toolbar mToolbar;
    private ConstraintLayout mToolbarContainer;
    private AutoTransition mToolbarTransition;
    private TransitionListenerAdapter mToolbarTransitionListener;
    private Animation mFadeInOutAnimation;
    private LottieAnimationView mLiveAnimationView;
    private AnimatorListenerAdapter mLiveAnimationListenerAdapter;

    private VideoCastConsumer mCastConsumer;
    private VideoCastManager mCastManager;

    /**
     * mIsAdDisplayed is true between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED.
     * mVideoHasErrors records a player error raised during that window so the finish can wait
     * until the ad ends.
     */
    private boolean mIsAdDisplayed, mVideoHasErrors = false;
    /**
     * Counts timestamp ticks rather than measured time. It is never reset, so every onStop reports
     * the running total.
     */
    private long mPlaybackTime = 0L;

    private void hideSystemUI() {

        // When BuildUtils.hasKitkat() is false the window flags are left untouched.
        if (!BuildUtils.hasKitkat()) return;

        final View decorView = getWindow().getDecorView();
        // Immersive sticky with hidden navigation and status bars: a swipe reveals the bars only
        // briefly, and the layout flags keep content laid out as if the bars were absent.
        final int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(visibility);
    }

    private void showSystemUI() {

        if (!BuildUtils.hasKitkat()) return;

        final View decorView = getWindow().getDecorView();
        // Keeps the fullscreen and stable layout flags but drops the hide flags, so the bars come
        // back without the content jumping.
        final int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(visibility);

    }

    /**
     * Built from a Callback on the thread that creates the activity. Returning true marks the tick
     * as consumed, and updateTimestamp re-posts the next tick, forming a one-second chain.
     */
    private Handler mUpdateTimestampHandler = new Handler(msg -> {

        if (msg.what == HANDLER_UPDATE_TIMESTAMP_MSG) {
            updateTimestamp();
            return true;
        }

        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks to either landscape direction. onConfigurationChanged still treats any
        // non-landscape orientation by showing the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_streaming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Forces full brightness for the lifetime of this window, alongside the keep-screen-on
        // flag.
        Utils.setScreenBrightness(this, 1.00f);
        // readBundle must run before the null check below. initView must run before anything
        // touches the views.
        readBundle();
        initView();
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference(Globals.getFirebaseKeyForStream());
        // With no stream in the intent, setContent is deferred until streamDataListener receives
        // its first snapshot.
        if(mStreamMedia != null) {
            setContent();
        }
        // The same listener instance is removed in onDestroy from the same path, so it must stay
        // the field, not a new object.
        mDatabase.addValueEventListener(streamDataListener);
        // setContent ends by showing the bars through setupToolbar, so this call leaves the screen
        // starting with the overlay hidden.
        hideBars(false);
        hideSystemUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stops the one-second tick chain. It restarts only when bindUiValues runs again after a
        // later snapshot.
        clearHandlerMessages();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        } else {
            showSystemUI();
        }

    }

    private void clearHandlerMessages() {
        mUpdateTimestampHandler.removeMessages(HANDLER_UPDATE_TIMESTAMP_MSG);
    }

    private void toggleUiInfo() {

        // System chrome visible, hide
        if (mDescriptionTextView.getVisibility() ==  View.VISIBLE) {
            hideBars(true);
        } else { // System chrome hidden, show
            showBars(false);
        }

    }

    /**
     * doAnimate does not control the toolbar transition, which always runs. It only chooses
     * whether the live tag fade animation starts. Showing passes false, so the fade stops.
     */
    public void showBars(boolean doAnimate) {
        showToolbar(true, doAnimate);
        mStreamData.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding with doAnimate true makes the live tag and title fade in and out while the overlay is
     * gone.
     */
    public void hideBars(boolean doAnimate) {
        showToolbar(false, doAnimate);
        mStreamData.setVisibility(View.GONE);
    }

    private void showToolbar(final boolean show, final boolean doAnimate) {
        // Visibility is set on a ConstraintSet cloned from the container and applied back, so only
        // the back button and title change and the other constraints stay as they are.
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mToolbarContainer);
        constraintSet.setVisibility(R.id.nav_back, show ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(R.id.activity_stream_title, show ? View.VISIBLE : View.GONE);
        constraintSet.applyTo(mToolbarContainer);
        // The shared AutoTransition carries the listener that restarts or winds down the live
        // pulse when the transition ends.
        TransitionManager.beginDelayedTransition(mToolbarContainer, getToolbarTransition());
        // The background is transparent while the toolbar is hidden and the stream_toolbar_mask
        // drawable while it is shown.
        mToolbar.setBackground(getAppBarBackground(!show));

        if (doAnimate) {
            startLiveStreamTagAnimations();
        } else {
            stopLiveStreamTagAnimations();
        }
    }

    private Transition getToolbarTransition() {

        // Created once, so the end listener is attached to it only a single time however often the
        // bars toggle.
        if (mToolbarTransition == null) {
            mToolbarTransition = new AutoTransition();
            mToolbarTransition.addListener(getToolbarTransitionListener());
        }

        return mToolbarTransition;
    }

    private TransitionListenerAdapter getToolbarTransitionListener() {

        if (mToolbarTransitionListener == null) {
            mToolbarTransitionListener = new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    // mStreamData's visibility is set right after showToolbar returns, before the
                    // transition ends. The pulse therefore follows the new overlay state: it plays
                    // when the data panel is visible and winds down otherwise.
                    enableLivePulseAnimation(mStreamData.getVisibility() == View.VISIBLE);
                }
            };
        }

        return mToolbarTransitionListener;
    }

    private void enableLivePulseAnimation(boolean enable) {
        // playAnimation triggers onAnimationStart in the cached animator listener, which sets the
        // repeat count to infinite, so the pulse loops.
        if (enable) {
            mLiveAnimationView.playAnimation();
        } else {
            // Setting the repeat count to zero, instead of cancelling, stops the animation from
            // scheduling further loops.
            mLiveAnimationView.setRepeatCount(0);
        }
    }

    private Drawable getAppBarBackground(boolean isTransparent) {
        return isTransparent ? new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)) : ContextCompat.getDrawable(this, R.drawable.stream_toolbar_mask);
    }

    private void startLiveStreamTagAnimations() {
        // Loaded on first use and reused. The same Animation instance runs on both views so they
        // fade together.
        if (mFadeInOutAnimation == null) {
            mFadeInOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_fade_out);
        }
        mLiveAnimationView.startAnimation(mFadeInOutAnimation);
        mTitleTextView.startAnimation(mFadeInOutAnimation);
    }

    private void stopLiveStreamTagAnimations() {
        // If the fade was never loaded, nothing can be running, so the views are left alone.
        if (mFadeInOutAnimation != null) {
            clearAnimation(mTitleTextView);
            clearAnimation(mLiveAnimationView);
        }
    }

    private void clearAnimation(final View view) {
        view.clearAnimation();
        // Restores full opacity in case the animation was cleared partway through a fade-out.
        view.setAlpha(1F);
    }

    @Override
    public void onResume() {

        mCastManager = VideoCastManager.getInstance();

        // incrementUiCounter here pairs with decrementUiCounter in onPause, keeping the cast
        // manager's count of visible cast UIs balanced.
        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }

        if (mVideoPlayer != null) {
            // Resumes the player kept prepared by onPause.
            mVideoPlayer.setPlayWhenReady(true);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Fetched again so the removal targets the same singleton the consumer was added to in
        // onResume.
        mCastManager = VideoCastManager.getInstance();

        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }

        if (mVideoPlayer != null) {
            // Playback is paused here and keeps its media source, so onResume can continue it.
            mVideoPlayer.setPlayWhenReady(false);
        }

        // Stops the timestamp tick chain while paused. onResume does not restart it, so the next
        // bindUiValues call does.
        clearHandlerMessages();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Reports the cumulative tick count from mPlaybackTime as the viewing time, tagged with
        // the event id or "N/A".
        GAnalytics.sendEvent("Streaming Ads", "Viewing Time", getEventId(), String.valueOf(mPlaybackTime));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Must match the path and listener instance used in onCreate, or the listener would keep
        // firing after the activity is gone.
        FirebaseDatabase.getInstance().getReference(Globals.getFirebaseKeyForStream()).removeEventListener(streamDataListener);

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        mLiveAnimationView.removeAllAnimatorListeners();
        mLiveAnimationListenerAdapter = null;

        if (mToolbarTransition != null) {
            // Detaches the cached end listener so the shared transition no longer calls back into
            // this activity.
            mToolbarTransition.removeListener(mToolbarTransitionListener);
        }

        super.onDestroy();
    }

    private void readBundle() {
        // With no extras, mStreamMedia stays null and setContent waits for Firebase.
        final @Nullable Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mStreamMedia = bundle.getParcelable(BUNDLE_STREAM_MEDIA);
        }

    }

    private void initView() {
        // Each view here is used unguarded later, so the layout must define every one of these
        // ids.
        mPlayerView = findViewById(R.id.activity_stream_player_view);
        mLoading = findViewById(R.id.loadingLayout);
        mClickLayer = findViewById(R.id.activity_stream_click_layer);
        mViewersTextView = findViewById(R.id.activity_stream_viewers);
        mTitleTextView = findViewById(R.id.activity_stream_tag_label);
        mDescriptionTextView = findViewById(R.id.activity_stream_title);
        mTimeTextView = findViewById(R.id.activity_stream_time);
        mStreamData = findViewById(R.id.activity_stream_data_container);
        mToolbar = findViewById(R.id.toolbar);
        mToolbarContainer = findViewById(R.id.toolbar_container);
        mLiveAnimationView = findViewById(R.id.live_animation);
        mNavBackBtn = mToolbar.findViewById(R.id.nav_back);
    }

    /**
     * Order matters here. The player must exist before setupListeners attaches to it, and
     * setupChromecast must assign mCastConsumer before onResume registers it. Each call releases
     * any earlier player and builds a new one.
     */
    private void setContent() {
        setupVideoPlayer();
        setupListeners();
        setupChromecast();
        setupToolbar();
        bindUiValues();
        // Sends a screen view on every setContent call, including each rebuild after the stream id
        // changes.
        GAnalytics.sendScreenView("Streaming/");
    }

    private void setupVideoPlayer() {
        // The old ads loader is detached from the old player before both are released, so ad
        // callbacks do not reach a released player.
        if (mAdsLoader != null) {
            mAdsLoader.setPlayer(null);
            mAdsLoader.release();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        mVideoPlayer =  new SimpleExoPlayer.Builder(this).build();
        // The pub URL serves as the IMA ad tag here and as the ads DataSpec below. getPub() and
        // getMedia() must be non-null.
        mAdsLoader = new ImaAdsLoader.Builder(this)
                .setAdEventListener(this)
                .buildForAdTag(Uri.parse(mStreamMedia.getPub().getUrl()));
        mPlayerView.setPlayer(mVideoPlayer);
        mAdsLoader.setPlayer(mVideoPlayer);
        final DataSource.Factory dataSourceFactory = getDataSourceFactory();
        final HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(mStreamMedia.getMedia().getUrl()));
        final DataSpec adTagDataSpec = new DataSpec(Uri.parse(mStreamMedia.getPub().getUrl()));
        // Wraps the HLS content in an AdsMediaSource: DefaultMediaSourceFactory loads the ad
        // media, the ads loader schedules ads, and mPlayerView provides the ad overlay views.
        final AdsMediaSource mediaSource = new AdsMediaSource(hlsMediaSource, adTagDataSpec, adTagDataSpec.uri,
                new DefaultMediaSourceFactory(dataSourceFactory), mAdsLoader, mPlayerView);
        // prepare must follow setPlayer on the ads loader so the loader is already bound when the
        // source starts loading.
        mVideoPlayer.prepare(mediaSource);
        mVideoPlayer.setPlayWhenReady(true);
    }

    private DataSource.Factory getDataSourceFactory() {
        // The user agent is derived from the app name. Connect and read time out after 8000 ms,
        // and redirects between http and https are followed.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)), null /* listener */, 8000 /* connectTimeoutMillis */,
                8000 /* readTimeoutMillis */, true /* allowCrossProtocolRedirects */);
    }

    private void setupListeners() {
        // Each setContent builds a new player, so this listener set belongs to that player alone
        // and is released with it.
        mVideoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                // Any buffering shows the loading overlay. It is hidden again only once playback
                // is ready and meant to play.
                if (playbackState == Player.STATE_BUFFERING) {
                    showLoading();
                } else if (playWhenReady && playbackState == Player.STATE_READY) {
                    if (isLoading()) {
                        hideLoading();
                    }

                    // The Start event fires only when the ready position reads 0, so readiness
                    // reached mid-stream does not count as a new start.
                    if (mVideoPlayer.getCurrentPosition() == 0) {
                        GAnalytics.sendEvent("Streaming Media", "Start", getEventId());
                    }
                } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                    GAnalytics.sendEvent("Streaming Media", "Stop", getEventId());
                }
            }
            
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error while an ad plays only sets a flag. CONTENT_RESUME_REQUESTED then
                // finishes the activity, so the ad is not cut off.
                if (mIsAdDisplayed) {
                    mVideoHasErrors = true;
                } else {
                    finish();
                }
            }
        });
        // Both the loading overlay and the click layer toggle the info bars, so taps work whether
        // or not the stream is buffering.
        mLoading.setOnClickListener(view -> toggleUiInfo());
        mClickLayer.setOnClickListener(view -> toggleUiInfo());
        mNavBackBtn.setOnClickListener(view -> finish());
        mStreamData.findViewById(R.id.activity_stream_share).setOnClickListener(view -> {
            String shareText;
            // Uses the localized description only when it is present and non-empty. Otherwise it
            // falls back to the app name in the same share template.
            if (mStreamMedia.getDescription() != null && !TextUtils.isEmpty(mStreamMedia.getDescription().getLocalizedValue())) {
                shareText = getString(R.string.activity_stream_share_text, mStreamMedia.getDescription().getLocalizedValue());
            } else {
                shareText = getString(R.string.activity_stream_share_text, getString(R.string.app_name));
            }
            TPShareUtils.shareNative(this, getString(R.string.highlights_details_share_intent),"", shareText);
        });
        // Adds the single cached adapter. It is removed from the view in onDestroy through
        // removeAllAnimatorListeners.
        mLiveAnimationView.addAnimatorListener(getLiveAnimationListener());
    }

    private AnimatorListenerAdapter getLiveAnimationListener() {
        if (mLiveAnimationListenerAdapter == null) {
            mLiveAnimationListenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Every start of the live pulse loops it indefinitely, until
                    // enableLivePulseAnimation(false) drops the repeat count.
                    mLiveAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                }
            };
        }

        return mLiveAnimationListenerAdapter;
    }

    private void setupToolbar() {
        ViewCompat.setOnApplyWindowInsetsListener(mToolbar, (v, insets) -> {
            // Pads the toolbar by the top system inset so its content sits below the status bar in
            // the fullscreen layout. The insets are returned unconsumed so other views still
            // receive them.
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return insets;
        });
        showBars(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The cast menu is inflated only once a cast manager has been fetched. Cast connect and
        // disconnect call invalidateOptionsMenu to rebuild it.
        if (mCastManager != null) {
            getMenuInflater().inflate(R.menu.menu_game_area, menu);
            mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }

        return true;
    }

    private void bindUiValues() {

        if (mStreamMedia == null) return;

        // Clears any pending tick before updateTimestamp posts a new one, so repeated binds keep
        // just one tick chain running.
        mUpdateTimestampHandler.removeMessages(HANDLER_UPDATE_TIMESTAMP_MSG);
        final int viewers = mStreamMedia.getViewers();

        // Below Globals.STREAMING_MIN_VIEWERS the count is made INVISIBLE, which keeps its layout
        // space.
        if (viewers < Globals.STREAMING_MIN_VIEWERS) {
            mViewersTextView.setVisibility(View.INVISIBLE);
        } else {
            mViewersTextView.setVisibility(View.VISIBLE);
            mViewersTextView.setText(String.valueOf(viewers));
        }

        if (mStreamMedia.getTitle() != null) {
            // Upper-cases with the default locale. When no title is given, the upper-cased app
            // name is shown instead.
            mTitleTextView.setText(mStreamMedia.getTitle().getLocalizedValue().toUpperCase());
        } else {
            mTitleTextView.setText(getString(R.string.app_name).toUpperCase());
        }

        if (mStreamMedia.getDescription() != null) {
            mDescriptionTextView.setText(mStreamMedia.getDescription().getLocalizedValue());
            mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE here, not GONE, which toggleUiInfo and the ALL_ADS_COMPLETED check both
            // read as the overlay state.
            mDescriptionTextView.setVisibility(View.INVISIBLE);
        }

        updateTimestamp();

    }

    private void updateTimestamp() {
        if (mStreamMedia == null) return;
        // An empty or null elapsed-time string hides the label entirely with GONE.
        final boolean hasTime = !TextUtils.isEmpty(mStreamMedia.getExactTimePassed());
        mTimeTextView.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        mTimeTextView.setText(mStreamMedia.getExactTimePassed());
        // Re-posts itself every 1000 ms. For example, 60 uninterrupted ticks add 60 to
        // mPlaybackTime, and each direct call from bindUiValues adds one more.
        mUpdateTimestampHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_TIMESTAMP_MSG, 1000);
        mPlaybackTime++;
    }

    private void updateStreamMediaItem() {

        // A missing stream or an online value of 0 means the broadcast is over, so the screen
        // closes instead of rebinding.
        if (mStreamMedia == null || mStreamMedia.getOnline() == 0) {
            finish();
            return;
        }

        bindUiValues();
    }

    private ValueEventListener streamDataListener = new ValueEventListener() {

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            // Round-trips the snapshot's generic value through JSON so Gson can map it onto
            // StreamMedia.
            final Gson gson = new Gson();
            final StreamMedia streamMedia = gson.fromJson(gson.toJson(dataSnapshot.getValue()), StreamMedia.class);
            final boolean isEmpty = mStreamMedia == null;
            // Example: if the current id is "A" and the snapshot has "A", then isEmpty and
            // isNotEqual are both false, so only the labels refresh. If the snapshot has "B", the
            // player is rebuilt. A null snapshot is never "not equal", so it goes to
            // updateStreamMediaItem and finishes.
            final boolean isNotEqual = !isEmpty && streamMedia != null && !mStreamMedia.getId().equals(streamMedia.getId());
            final boolean needToChangeContent = isEmpty || isNotEqual;

            // Assigned before the branch, so both setContent and updateStreamMediaItem read the
            // new snapshot.
            mStreamMedia = streamMedia;

            if (needToChangeContent && mStreamMedia != null) {
                setContent();
            } else {
                updateStreamMediaItem();
            }
        }

        @Override
        public void onCancelled(final DatabaseError databaseError) { }
    };

    private boolean isLoading() {
        // Reports loading if either the frame animation is running or the overlay is visible. The
        // loading view's background must be an AnimationDrawable for the cast to hold.
        return ((AnimationDrawable) mLoading.findViewById(R.id.loading).getBackground()).isRunning() || mLoading.getVisibility() == View.VISIBLE;
    }

    private void showLoading() {
        ((AnimationDrawable) mLoading.findViewById(R.id.loading).getBackground()).start();
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        ((AnimationDrawable) mLoading.findViewById(R.id.loading).getBackground()).stop();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onAdEvent(final AdEvent adEvent) {
        Log.i(TAG, "Event: " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                // Once an ad is loaded, the spinner goes and the click layer is removed so taps no
                // longer land on it during the ad.
                hideLoading();
                mClickLayer.setVisibility(View.GONE);
                break;
            case STARTED:
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Content pauses for an ad: the bars hide without the fade, and player errors from
                // here on are deferred.
                hideBars(false);
                mIsAdDisplayed = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                mIsAdDisplayed = false;
                // A player error recorded during the ad closes the screen now. Otherwise the click
                // layer returns so taps toggle the bars again.
                if (mVideoHasErrors) {
                    finish();
                } else {
                    mClickLayer.setVisibility(View.VISIBLE);
                }
                break;
            case ALL_ADS_COMPLETED:
                // GONE means the bars are in their hidden state. Re-hiding with animation starts
                // the live tag fade once the ads are done.
                if (mDescriptionTextView.getVisibility() == View.GONE) {
                    hideBars(true);
                }
                break;
            case SKIPPED:
                GAnalytics.sendEvent("Streaming Ads", "Skip", getEventId());
                break;
            case CLICKED:
                GAnalytics.sendEvent("Streaming Ads", "Click", getEventId());
                break;
            default:
                break;
        }

    }

    private void setupChromecast() {
        mCastManager = VideoCastManager.getInstance();

        // The consumer is created only once and reused across rebuilds. It must exist before
        // onResume registers it with the cast manager.
        if (mCastConsumer == null) mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onFailed(final int resourceId, final int statusCode) {
                final String reason;

                // A positive resource id is resolved to its string. Anything else is logged with a
                // literal fallback.
                if (resourceId > 0) {
                    reason = getString(resourceId);
                } else {
                    reason = "Not Available";
                }

                Log.e(Globals.TAG_ERROR, "Action failed, reason:  " + reason + ", status code: " + statusCode);
            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) {}

            @Override
            public void onApplicationConnected(final ApplicationMetadata appMetadata, final String sessionId, final boolean wasLaunched) {
                // Refreshes the cast button state and immediately sends the current stream to the
                // connected receiver.
                invalidateOptionsMenu();
                playItemToChromecast();
            }

            @Override
            public void onDisconnected() {
                invalidateOptionsMenu();
            }

            @Override
            public void onConnectionSuspended(final int cause) {
                Log.d(Globals.TAG_ERROR, "onConnectionSuspended() was called with cause: " + cause);
                // A temporary loss is only reported to the user. onConnectivityRecovered shows the
                // matching recovery message.
                Utils.showSnackbar(StreamingActivity.this, getString(R.string.connection_temp_lost));
            }

            @Override
            public void onConnectivityRecovered() {
                Utils.showSnackbar(StreamingActivity.this, getString(R.string.connection_recovered));
            }
        };
    }

    private void playItemToChromecast() {
        // Queues a single item of movie type with the HLS MIME type. mStreamMedia, its title and
        // its media must all be non-null here.
        final MediaQueueItem[] mediaQueueItemArray = ChromeCastUtils.buildMediaQueueItems(
                MediaMetadata.MEDIA_TYPE_MOVIE,
                "application/vnd.apple.mpegurl",
                mStreamMedia.getTitle().getLocalizedValue(),
                mStreamMedia.getMedia().getImage(),
                mStreamMedia.getStartDate(),
                mStreamMedia.getMedia().getUrl(),
                true
        );
        // Starts playback at the first, and only, queue item.
        ChromeCastUtils.playItems(mCastManager, mediaQueueItemArray, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Without a cast manager, keys go straight to the default dispatch.
        if (mCastManager == null) {
            return super.dispatchKeyEvent(event);
        }

        // Let the cast manager handle volume keys first, otherwise fall back to the system.
        return (mCastManager.onDispatchVolumeKeyEvent(event, 0.05) || super.dispatchKeyEvent(event));
    }

    private String getEventId() {
        // A missing or empty event id becomes "N/A", so every analytics call gets a label.
        if (mStreamMedia != null && !TextUtils.isEmpty(mStreamMedia.getEventId())) {
            return mStreamMedia.getEventId();
        } else {
            return "N/A";
        }
    }

}
