/*
 * Plays one gallery video with ExoPlayer inside a gallery screen whose hosting activity must be a
 * GalleryActivity, since it is cast to that for immersive mode and the description. The Media
 * passed to newInstance travels in the arguments bundle and is read back in onViewCreated. Its URL
 * becomes a media source picked by the URL's inferred stream type, and prepareMediaPlayer builds a
 * fresh player for it on each call, seeking to mSeekPos, which carries the position across pause,
 * resume and saved state. A player listener drives the spinner, placeholder, play button,
 * description and error layout from playback state, while the play button, the double-tap skip
 * zones and touches on the player view change playback.
 */
package pt.android.fcporto.gallery;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.views.DoubleTapSkipView;

/**
 * Registered as the player view's touch listener so touches can be swallowed while the activity
 * shows the description.
 */
public class GalleryVideoFragment extends GalleryFragment implements View.OnTouchListener {
    private static final String TAG = "GalleryVideoFragment";

    /**
     * Argument key under which newInstance stores the Media and readBundle reads it back.
     */
    private static final String BUNDLE_MEDIA = "bundle_media";

    /**
     * Saved-state key for the playback position in milliseconds, written as a long and read back
     * as an int.
     */
    private static final String SEEK_POS = "seekPos";

    private Media mMedia;

    private PlayerView mPlayerView;

    private SimpleExoPlayer mVideoPlayer;

    private ImageView mPlaceholderImage;

    private ImageView mLoading;

    private View mPlayBtn;

    private View mLoadingLayout;

    private View mErrorLayout;

    /**
     * Start position in milliseconds for the seek in prepareMediaPlayer; set from saved state in
     * onViewCreated and from the player in onPause.
     */
    private int mSeekPos;

    /**
     * Tap zones over the video: a double tap seeks 10 seconds back or forward, and a single tap
     * toggles the controller.
     */
    private DoubleTapSkipView mSkipVideoBackward;

    private DoubleTapSkipView mSkipVideoForward;

    /**
     * Consumes touches on the player while the description is visible.
     */
    private GestureDetector mGestureDetector;

    /**
     * The media goes into the arguments bundle rather than a constructor, so a fragment recreated
     * by the framework gets the same media.
     */
    public static GalleryVideoFragment newInstance(Media aMedia) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_MEDIA, aMedia);
        final GalleryVideoFragment frag = new GalleryVideoFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_item_video_view, container, false);
    }

    @Override
    public void onViewCreated(View theView, Bundle savedInstanceState) {
        super.onViewCreated(theView, savedInstanceState);
        // Must run before initMedia, which reads mMedia's URL.
        readBundle();

        mPlayerView = theView.findViewById(R.id.video_player);
        mPlaceholderImage = theView.findViewById(R.id.video_placeholder);
        mPlayBtn = theView.findViewById(R.id.playBtn);
        mLoadingLayout = theView.findViewById(R.id.loadingLayout);
        mLoading = theView.findViewById(R.id.loading);
        mErrorLayout = theView.findViewById(R.id.errorLayout);
        // Tapping the error layout retries from scratch, because initMedia releases the current
        // player and builds a new one.
        mErrorLayout.setOnClickListener(v -> {
            hideError();
            initMedia();
        });

        mPlayBtn.setOnClickListener(playBtnListener);
        // Touches reach mGestureDetector first; see onTouch.
        mPlayerView.setOnTouchListener(this);

        // On recreation, playback resumes from the saved position; otherwise mSeekPos stays 0.
        if (savedInstanceState != null) {
            mSeekPos = (int) savedInstanceState.getLong(SEEK_POS);
        }

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Set to maximum brightness
            Utils.setScreenBrightness(getActivity(), 1.0f);
        }

        // The skip zones are looked up through getView(), which returns the inflated view by now;
        // initMedia then needs mPlayerView, which is set above.
        setupSkip();
        initMedia();
        // onTouch dereferences this detector, so it must be set before any touch reaches the
        // player view.
        mGestureDetector = getGestureDetector();
    }

    private void readBundle() {
        // If the key is absent, mMedia stays null.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_MEDIA)) {
            mMedia = getArguments().getParcelable(BUNDLE_MEDIA);
        }
    }

    private void setupSkip() {
        if (getView() == null) {
            return;
        }

        mSkipVideoBackward  = getView().findViewById(R.id.skip_backward);
        mSkipVideoForward  = getView().findViewById(R.id.skip_forward);
        mSkipVideoBackward.setClickable(true);
        mSkipVideoForward.setClickable(true);

        mSkipVideoBackward.setOnDoubleTapListener(new DoubleTapSkipView.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
                if (mVideoPlayer == null) {
                    return;
                }

                // Seeks 10 000 ms back, clamped at zero: from 7 000 ms it goes to max(0, -3 000) =
                // 0.
                mVideoPlayer.seekTo(Math.max(0, mVideoPlayer.getCurrentPosition() - (10 * 1000)));
                mPlayerView.hideController();
            }

            @Override
            public void singleTap() {
                toggleController();
            }
        });

        mSkipVideoForward.setOnDoubleTapListener(new DoubleTapSkipView.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
                if (mVideoPlayer == null) {
                    return;
                }

                // Seeks 10 000 ms ahead, capped at the duration: at 55 000 ms of a 60 000 ms clip
                // it goes to min(60 000, 65 000) = 60 000.
                mVideoPlayer.seekTo(Math.min(mVideoPlayer.getDuration(), mVideoPlayer.getCurrentPosition() + (10 * 1000)));
                mPlayerView.hideController();
            }

            @Override
            public void singleTap() {
                toggleController();
            }
        });
    }

    /**
     * A single tap on a skip zone hides the controller if shown, and otherwise shows it unless the
     * description is visible.
     */
    private void toggleController() {
        if (mPlayerView.isControllerVisible()) {
            mPlayerView.hideController();
        } else {
            if (!mPlayerView.isControllerVisible() && !isDescriptionVisible()) {
                mPlayerView.showController();
            }
        }
    }

    /**
     * Rebuilds the player, then has the activity apply immersive mode for the current orientation.
     */
    private void initMedia() {
        prepareMediaPlayer();

        if (getActivity() == null) {
            return;
        }

        final int orientation = getResources().getConfiguration().orientation;
        ((GalleryActivity) getActivity()).handleImmersiveMode(orientation);
    }

    /**
     * onDown's result becomes onTouch's result for the down event: while the description is
     * visible it is true, so that event is consumed and never reaches the player view's own touch
     * handling; otherwise false lets it through.
     */
    private GestureDetector getGestureDetector() {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return isDescriptionVisible();
            }
        });
    }

    /**
     * Runs when the page becomes visible or hidden; in either case an existing player is paused
     * and the page returns to its start screen with placeholder, play button and description,
     * without resetting the position.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (mVideoPlayer != null) {
            showPlaceholder();
            showPlay();
            showDescription();
            mVideoPlayer.setPlayWhenReady(false);
            mPlayerView.hideController();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Immersive mode follows the new orientation, and entering portrait also hides the
        // controller.
        if (getActivity() != null) {
            ((GalleryActivity) getActivity()).handleImmersiveMode(newConfig.orientation);

            // Hide controller on rotation
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && mPlayerView != null) {
                mPlayerView.hideController();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves 0 when there is no player.
        outState.putLong(SEEK_POS, mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // True consumes the event before the player view's own handling sees it.
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    /* UI Handlers */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);

        // The loading view's background must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        final AnimationDrawable bg = (AnimationDrawable) mLoading.getBackground();
        bg.start();

    }

    private void hideLoading() {
        final AnimationDrawable bg = (AnimationDrawable) mLoading.getBackground();
        // Nothing to do when the animation is stopped and the spinner is hidden; otherwise both
        // the spinner and its surrounding layout are hidden.
        if (!bg.isRunning() && mLoading.getVisibility() != View.VISIBLE) {
            return;
        }

        bg.stop();
        mLoading.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        mErrorLayout.setVisibility(View.GONE);
    }

    private void showPlay() {
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    private void hidePlay() {
        mPlayBtn.setVisibility(View.GONE);
    }

    /**
     * Starts playback from the start screen: it clears the placeholder, play button and
     * description, sets playWhenReady, shows the controller and calls preview on both skip zones.
     */
    private final View.OnClickListener playBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View theView) {
            if (getActivity() == null || mVideoPlayer == null) {
                return;
            }

            hidePlaceholder();
            hidePlay();
            hideDescription();
            mVideoPlayer.setPlayWhenReady(true);
            mPlayerView.showController();
            mSkipVideoBackward.preview();
            mSkipVideoForward.preview();
        }
    };

    /**
     * Any previous player is released first, so each call leaves one live player attached to
     * mPlayerView. When no source can be made for the URL, the error layout is shown and the new
     * player stays unprepared; otherwise it is prepared, seeked to mSeekPos and given a listener
     * of its own.
     */
    private void prepareMediaPlayer() {
        if (getContext() == null) {
            return;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }

        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
        final SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(getContext());
        mVideoPlayer = playerBuilder.setTrackSelector(trackSelector).build();
        mPlayerView.setPlayer(mVideoPlayer);

        // mMedia must be non-null here.
        final MediaSource mediaSource = getMediaSource(mMedia.getUrl());

        if (mediaSource == null) {
            hideLoading();
            hideController();
            showError();
            return;
        }

        mVideoPlayer.prepare(mediaSource);
        // Seeking right after prepare sets the start position, so a restored or paused position is
        // used instead of 0.
        mVideoPlayer.seekTo(mSeekPos);
        mVideoPlayer.addListener(getPlayerListener());
        mPlayerView.hideController();
    }

    private MediaSource getMediaSource(String theUrl) {
        // HTTP source with the app name in the user agent, no transfer listener and default
        // timeouts; the final true allows redirects between http and https.
        final DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(getContext(), getString(R.string.app_name)),
                null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
        );

        return buildMediaSource(dataSourceFactory, Uri.parse(theUrl));
    }

    private MediaSource buildMediaSource(DefaultHttpDataSourceFactory dataSourceFactory, Uri uri) {
        return buildMediaSource(dataSourceFactory, uri, null);
    }

    @SuppressWarnings("ConstantConditions")
    private MediaSource buildMediaSource(DefaultHttpDataSourceFactory dataSourceFactory, Uri uri, String overrideExtension) {
        // With no override extension, the type comes from the URI path: a path ending in .m3u8
        // gives TYPE_HLS, .mpd gives TYPE_DASH, .ism gives TYPE_SS, and a plain .mp4 gives
        // TYPE_OTHER, which uses the progressive source.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            // Any other type yields null, which prepareMediaPlayer turns into the error layout.
            default: {
                Log.e(TAG, "Unsupported type: " + type + " for extension file: " + overrideExtension);
                return null;
            }
        }
    }

    private Player.EventListener getPlayerListener() {
        return new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the spinner whether at start, after a seek or during playback.
                if (playbackState == Player.STATE_BUFFERING) {
                    showLoading();
                } else if (playbackState == Player.STATE_READY) {
                    hideLoading();

                    // Ready, paused and at position 0 means playback has not started or was
                    // rewound after the end, so the start screen returns; any other ready state
                    // hides the play button.
                    if (!playWhenReady && mVideoPlayer.getCurrentPosition() == 0) {
                        showPlaceholder();
                        showPlay();
                        showDescription();
                        hideController();
                    } else {
                        hidePlay();
                    }
                } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                    mPlayerView.hideController();
                    showPlaceholder();
                    showPlay();
                    mVideoPlayer.setPlayWhenReady(false);
                    mVideoPlayer.seekTo(0);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error ends in the error layout, and tapping it rebuilds the player.
                hideLoading();
                hideController();
                showError();
            }
        };
    }

    private void showPlaceholder() {
        final String url = mMedia.getPlaceholder();
        // A missing or empty placeholder URL leaves the placeholder image as it is.
        if (url == null || url.isEmpty()) {
            return;
        }

        final Bitmap image = Utils.decodeWithBlur(url);
        mPlaceholderImage.setImageBitmap(image);
        mPlaceholderImage.setVisibility(View.VISIBLE);
    }

    private void hidePlaceholder() {
        mPlaceholderImage.setVisibility(View.GONE);
    }

    /**
     * Unlike calling mPlayerView.hideController directly, this acts only while the controller is
     * showing.
     */
    private void hideController() {
        if (mPlayerView.isControllerVisible()) {
            mPlayerView.hideController();
        }
    }

    private void showDescription() {
        if (getActivity() == null) {
            return;
        }

        ((GalleryActivity) getActivity()).showDescription();
    }

    private void hideDescription() {
        if (getActivity() == null) {
            return;
        }

        ((GalleryActivity) getActivity()).hideDescription();
    }

    private boolean isDescriptionVisible() {
        // False when detached, so touches pass through to the player view.
        if (getActivity() == null) {
            return false;
        }

        return ((GalleryActivity) getActivity()).isDescriptionVisible();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoPlayer != null) {
            // stop(true) resets the player and drops the media. The position is kept in mSeekPos
            // and the media is prepared again in onResume.
            mSeekPos = (int) mVideoPlayer.getCurrentPosition();
            mVideoPlayer.stop(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After onPause's stop(true) the player is idle, so it is rebuilt at mSeekPos; while the
        // error layout is up it stays idle until the user taps to retry.
        if (mVideoPlayer != null && mVideoPlayer.getPlaybackState() == Player.STATE_IDLE
                && mErrorLayout.getVisibility() != View.VISIBLE) {
            prepareMediaPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mVideoPlayer != null) {
            // Reset reference
            mVideoPlayer.release();
            mPlayerView = null;
            mVideoPlayer = null;
        }
    }
}
