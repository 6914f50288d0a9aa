/*
 * Plays a single video url in an ExoPlayer bound to a player view, with the screen kept on.
 * onCreate only resolves the url and sets up the views; the player lives from onStart to onStop
 * and is built anew each time the screen comes back, resuming from the position saved when it was
 * released.
 */
package pt.android.fcporto.feed.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.Media;

/**
 * Plays one video full screen: the url of the Media extra, or the plain url extra (live event
 * videos). A playback error closes the screen with RESULT_OK, which the feed reports as a video
 * error.
 */
public class GalleryVideoActivity extends SuperActivity {

    public static final String BUNDLE_MEDIA = "bundle_gallery_media";
    public static final String BUNDLE_TITLE = "bundle_gallery_title";
    public static final String BUNDLE_MEDIA_URL = "bundle_gallery_media_url";

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private String mUrl;
    private long mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_video);

        Media media = getIntent().getParcelableExtra(BUNDLE_MEDIA);
        // The Media extra wins when present; only without it is the plain url extra read, so a
        // Media with an empty url closes the screen even if a url extra is also given.
        mUrl = media != null ? media.getUrl() : getIntent().getStringExtra(BUNDLE_MEDIA_URL);
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.gallery_video_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra(BUNDLE_TITLE);
        setTitle(title != null ? title : "");

        mPlayerView = findViewById(R.id.gallery_video_player);
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips building a player when onCreate returned early without binding the views.
        if (mPlayerView == null) {
            return;
        }
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayerView.setPlayer(mPlayer);
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // mPosition is 0 on the first start, so playback begins at the start; after a stop it
        // holds the saved position in milliseconds.
        mPlayer.setMediaItem(MediaItem.fromUri(mUrl), mPosition);
        // Set before prepare so playback starts by itself once enough is buffered.
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    @Override
    protected void onStop() {
        if (mPlayer != null) {
            // Saved before release because the player is dropped here and the next onStart builds
            // a new one from this position.
            mPosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
