/*
 * Screen that shows a panorama image from a Media item passed in the launch Intent. The activity
 * hands the extras to a PanoramaPresenter and then reacts to its calls: showLoading, showError and
 * initPanorama switch a ViewFlipper among loading, error and content pages. initPanorama fetches
 * the image as a Bitmap with Glide and gives it to a MonoscopicView, which follows the activity's
 * resume, pause and destroy.
 */
package pt.android.fcporto.panorama;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.utils.panorama.MonoscopicView;

public class PanoramaActivity extends SuperActivity
        implements Toolbar.OnMenuItemClickListener, PanoramaContract.View {
    /**
     * Child indexes in panorama_flipper; they must match the order of the flipper's children,
     * since setDisplayedChild and getChildAt both use them.
     */
    private static final int FLIPPER_LOADING = 0;
    private static final int FLIPPER_ERROR = 1;
    private static final int FLIPPER_CONTENT = 2;

    private PanoramaPresenter mPresenter;

    private ViewFlipper mFlipper;
    private MonoscopicView mPanoramaView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_panorama);

        initViews();

        // Views are set up first because readExtras calls showLoading at once, and that touches
        // mFlipper.
        mPresenter = new PanoramaPresenter(this, this);

        Bundle extras = getIntent().getExtras();

        // Without extras there is no Media to show, so the screen closes.
        if (extras == null) {
            finish();
        } else {
            mPresenter.readExtras(extras);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoramaView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanoramaView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPanoramaView.destroy();
    }

    private void initViews() {
        mFlipper = findViewById(R.id.panorama_flipper);
        mPanoramaView = findViewById(R.id.panorama_view);

        // A tap on the error page goes through the presenter, which reloads the same Media or
        // shows the error again.
        mFlipper.getChildAt(FLIPPER_ERROR)
                    .setOnClickListener(v -> mPresenter.commonErrorClick());

        prepareToolbar();
    }

    private void prepareToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_nav_back);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    // =========================================================================
    // Contract methods
    // =========================================================================

    @Override
    public void showLoading() {
        mFlipper.setDisplayedChild(FLIPPER_LOADING);
        startLoadingAnimation();
    }

    @Override
    public void showError() {
        mFlipper.setDisplayedChild(FLIPPER_ERROR);
        stopLoadingAnimation();
    }

    @Override
    public void initPanorama(Media media) {
        // Only failure is handled here; returning false lets Glide go on to notify the target as
        // usual.
        RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                showError();

                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                                           Target<Bitmap> target, DataSource dataSource,
                                           boolean isFirstResource) {

                return false;
            }
        };

        CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {
                // Resumed here as well because the activity's onResume ran before this bitmap
                // existed.
                mPanoramaView.initialize(resource);
                mPanoramaView.onResume();
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
                stopLoadingAnimation();
            }
        };

        Glide.with(this)
                .asBitmap()
                .load(media.getUrl())
                .listener(requestListener)
                .into(customTarget);
    }


    /**
     * The loading view's background must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    private void startLoadingAnimation() {
        ((AnimationDrawable) mFlipper.getChildAt(FLIPPER_LOADING)
                                     .findViewById(R.id.loading).getBackground()).start();
    }

    private void stopLoadingAnimation() {
        ((AnimationDrawable) mFlipper.getChildAt(FLIPPER_LOADING)
                                     .findViewById(R.id.loading).getBackground()).stop();
    }

    // =========================================================================
    // Menu section
    // =========================================================================


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // No menu items are handled; returning false lets the click pass on.
        switch (item.getItemId()) {
            default:
                return false;
        }
    }
}
