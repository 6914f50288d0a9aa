/*
 * Plays a stream in a VideoView that registers itself as its own media listener. Each callback
 * stores the MediaPlayer it receives, so volume calls act on the most recent player seen.
 * Preparation starts playback muted at once, and callers can switch between silence and half
 * volume afterwards.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that starts muted. The MediaPlayer used for volume is the latest one delivered by any
 * listener callback, or a new one created on demand.
 */
public class StreamVideoView extends VideoView implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Stays null until a callback delivers a player or checkMediaPlayer creates one.
     */
    private MediaPlayer mMediaPlayer;

    public StreamVideoView(Context context) {
        // Both shorter constructors pass -1 as the style attribute, so all setup happens in the
        // three-argument constructor.
        this(context, null, -1);
    }

    public StreamVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StreamVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnPreparedListener(this);
        setOnInfoListener(this);
    }

    public void muteSound() {
        checkMediaPlayer();
        // Zero on both channels silences playback without stopping it.
        mMediaPlayer.setVolume(0.0f, 0.0f);
    }

    public void unmuteSound() {
        checkMediaPlayer();
        // 0.5 on both channels restores sound at half of full volume rather than at the level used
        // before muting.
        mMediaPlayer.setVolume(0.5f, 0.5f);
    }

    public void playVideo() {
        // Muting comes before start so playback never starts with sound.
        muteSound();
        start();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    private void checkMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mMediaPlayer = mediaPlayer;
        // Returning false leaves the error unhandled here, so VideoView's default error handling
        // still runs.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        mMediaPlayer = mediaPlayer;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        // Playback starts as soon as the stream is prepared, muted, without a separate start call
        // from the host.
        playVideo();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        mMediaPlayer = mediaPlayer;
    }
}
