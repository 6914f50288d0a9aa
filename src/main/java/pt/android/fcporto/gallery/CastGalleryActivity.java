/*
 * Shows a gallery's media as a grid and plays it on a Cast receiver. onCreate takes the media list
 * from the intent extras, or fetches it by gallery id, then sets up the toolbar and the cast
 * callbacks. onResume and onPause register those callbacks with the shared VideoCastManager and
 * keep its UI counter balanced. A ViewFlipper switches between loading, error, empty and content
 * states by child index. Tapping an item while connected or connecting casts the whole list from
 * that item; otherwise the activity finishes, as it also does when the cast session ends.
 */
package pt.android.fcporto.gallery;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.feed.FeedClient;
import pt.android.fcporto.gallery.adapter.CastGalleryAdapter;
import pt.android.fcporto.models.Gallery;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.ChromeCastUtils;
import pt.android.fcporto.utils.ImageUtils;
import pt.android.fcporto.utils.Utils;

public class CastGalleryActivity extends SuperActivity
        implements View.OnClickListener, CastGalleryAdapter.OnItemClickListener {

    /**
     * Intent extra keys read in onCreate. BUNDLE_LIST_INITIAL_POS is declared for callers, but
     * onCreate does not read it.
     */
    public static final String BUNDLE_LIST = "gallery:bundle_list";
    public static final String BUNDLE_TITLE = "gallery:bundle_title";
    public static final String BUNDLE_ID = "gallery:bundle_id";
    public static final String BUNDLE_LIST_INITIAL_POS = "gallery:bundle_list_initial_pos";

    /**
     * Its child indices carry the screen state: 0 loading, 1 generic error, 2 network error, 3 no
     * content, and 4 is shown once data is bound.
     */
    private ViewFlipper mViewFlipper;
    private RecyclerView mRecycler;
    private Toolbar mToolbar;

    /**
     * Media shown in the grid, and the source of every cast queue built by playItemToChromecast.
     */
    private List<Media> mData;
    private CastGalleryAdapter mAdapter;

    private String mGalleryTitle;
    private String mGalleryId;

    /**
     * Assigned in setupChromecast and again in onResume from VideoCastManager.getInstance(), so
     * the null checks elsewhere depend on that call.
     */
    private VideoCastManager mCastManager;
    private VideoCastConsumer mCastConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_cast);

        // Let's first check if we have all the data we need to bind the views
        Bundle args = getIntent().getExtras();
        if (args == null){
            finish(); // nothing to do!
        } else {
            // A list passed in the extras wins; the gallery id is used for a fetch only when no
            // list came with the intent.
            if (mData == null) mData = args.getParcelableArrayList(BUNDLE_LIST);
            // Falls back to the app name when the caller gives no title.
            mGalleryTitle = args.getString(BUNDLE_TITLE, getString(R.string.app_name));
            mGalleryId = args.getString(BUNDLE_ID);
            initViews();
            if (mData != null) {
                bindDataToViews();
            } else if (!TextUtils.isEmpty(mGalleryId)) {
                fetchGallery(mGalleryId);
            }
        }
        prepareToolbar();
        setupChromecast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCastManager = VideoCastManager.getInstance();
        if (null != mCastManager) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            // Paired with decrementUiCounter in onPause so the manager's count of visible cast UIs
            // stays balanced across resume and pause.
            mCastManager.incrementUiCounter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cast_player_menu, menu);
        // Adds the route button item. invalidateOptionsMenu() elsewhere rebuilds the menu when
        // the cast state or the data changes.
        mCastManager.addMediaRouterButton(menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onPause() {
        if (null != mCastManager) {
            // Runs before super.onPause() so the consumer stops getting callbacks once the
            // activity is no longer in the foreground.
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }
        super.onPause();
    }

    private void prepareToolbar(){
        // Assigns mToolbar inline; the title lookup below relies on that assignment.
        setSupportActionBar(mToolbar = (Toolbar) findViewById(R.id.gallery_cast_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        // The built-in title is hidden because the gallery title goes into the layout's own
        // TextView instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = mToolbar.findViewById(R.id.gallery_cast_toolbar_title);
        toolbarTitle.setText(mGalleryTitle);
    }

    private void initViews() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.gallery_cast_viewSwitcher);
        mRecycler = (RecyclerView) findViewById(R.id.gallery_cast_recycler);
        // Both error layouts act as retry buttons; onClick sends either one back to fetchGallery.
        findViewById(R.id.error_layout_generic).setOnClickListener(this);
        findViewById(R.id.error_layout_network).setOnClickListener(this);
    }

    private void fetchGallery(String galleryId) {
        // Shows child 0 until the callback moves the flipper to content, empty or an error state.
        showLoading();
        FeedClient.getInstance()
                .getGallery(galleryId, "media")
                .enqueue(new TargaryanCallback<BaseModel<Gallery>>() {
                    @Override
                    public void onSuccess(BaseModel<Gallery> gallery) {
                        // Replaces mData with the fetched media, so later casting and saving use
                        // this list.
                        mData = gallery.getData().getMedia();
                        // An empty gallery shows the no-content child (3) and does not build the
                        // adapter.
                        if (!mData.isEmpty()) {
                            bindDataToViews();
                            hideLoading();
                        } else {
                            showNoContent();
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        // Network failures show child 2; any other failure shows child 1. Both can
                        // be retried by tapping.
                        if (error.isNetworkError()) showNetworkError();
                        else showGenericError();
                    }
                });
    }

    private void bindDataToViews() {
        // The adapter is created only once, so later calls only rebuild the menu and switch the
        // flipper.
        if (mAdapter == null) {
            // More than eight items gives three columns, for example nine items means span 3, and
            // eight items gives two.
            int span = mData.size() > 8 ? 3 : 2;
            mRecycler.setLayoutManager(new GridLayoutManager(this, span));
            // Each cell width is the recycler's measured width divided by the span, for example
            // 1080 / 3 = 360.
            mAdapter = new CastGalleryAdapter(
                    this, mData, mRecycler.getMeasuredWidth() / span, this);
            mRecycler.setAdapter(mAdapter);
        }
        // Rebuilds the options menu so onCreateOptionsMenu runs again now that data is present.
        invalidateOptionsMenu();
        hideLoading();
    }

    private void showLoading() { mViewFlipper.setDisplayedChild(0); }

    private void hideLoading() {
        mViewFlipper.setDisplayedChild(4);
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(2);
    }

    private void showNoContent() {
        mViewFlipper.setDisplayedChild(3);
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                // Retries with the id read from the extras.
                fetchGallery(mGalleryId);
                break;
            default: //nothing to do...
                break;
        }
    }

    /**
     * Saves the first item's image, loaded by Glide as a bitmap, to storage under the gallery
     * title and the item's name; in this class it runs only after the storage permission is
     * granted.
     */
    private void saveImage() {
        Media item = mData.get(0);
        if (item == null) return;

        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Utils.showSnackbar(CastGalleryActivity.this,
                        getString(R.string.gallery_save_image_failure));
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Any exception from writing the file is caught here, reported with the failure
                // snackbar and logged, so it never reaches Glide's callback.
                try {
                    ImageUtils.saveImage(bitmap, CastGalleryActivity.this,
                            mGalleryTitle, item.getName());
                    Utils.showSnackbar(CastGalleryActivity.this,
                            getString(R.string.gallery_save_image_success));
                } catch (Exception e) {
                    Utils.showSnackbar(CastGalleryActivity.this,
                            getString(R.string.gallery_save_image_failure));
                    Log.e(Globals.TAG, "Exception thrown while saving image.", e);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        Glide.with(this).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .load(item.getImage())
                .into(target);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_STORAGE is handled. An empty grantResults, as when the prompt is
        // dismissed, counts as a denial.
        if (requestCode == Globals.PERMISSION_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                Utils.showSnackbar(findViewById(android.R.id.content),
                        getString(R.string.app_storage_permission_denied));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (null == mCastManager)
            return super.dispatchKeyEvent(event);
        // The cast manager gets volume keys first and moves the receiver volume by 0.05 per press;
        // normal dispatch runs only when it does not consume the key.
        return mCastManager.onDispatchVolumeKeyEvent(event, 0.05)
                || super.dispatchKeyEvent(event);
    }

    private void setupChromecast() {
        mCastManager = VideoCastManager.getInstance();
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onFailed(int resourceId, int statusCode) {
                String reason;
                // A positive resourceId is treated as a string resource for the reason; zero or
                // negative values fall back to fixed text.
                if (resourceId > 0) reason = getString(resourceId);
                else reason = "Not Available";
                Log.e(Globals.TAG_ERROR, "Action failed, reason:  " + reason +
                        ", status code: " + statusCode);
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                invalidateOptionsMenu();
                // Only a newly launched receiver app starts playback, and it always starts from
                // index 0; joining a running session only refreshes the menu.
                if (wasLaunched && isChromecastConnected()) playItemToChromecast(0);
            }

            @Override
            public void onApplicationDisconnected(int errorCode){
                invalidateOptionsMenu();
                // Losing the receiver app ends this screen, as does a full disconnect below.
                finish();
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) { /* not my business */ }

            @Override
            public void onDisconnected() {
                invalidateOptionsMenu();
                finish();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(Globals.TAG_ERROR, "onConnectionSuspended() was called with cause: " + cause);
                Utils.showSnackbar(CastGalleryActivity.this,
                        getString(R.string.connection_temp_lost));
            }

            @Override
            public void onConnectivityRecovered() {
                Utils.showSnackbar(CastGalleryActivity.this,
                        getString(R.string.connection_recovered));
            }

        };
    }

    public boolean isChromecastConnected() {
        // Also counts a connection still being set up, so a tap during connection already queues
        // playback.
        return mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting());
    }

    private void playItemToChromecast(int startPos) {
        // Builds the queue from the whole list each time; startPos only picks the first item, so
        // tapping the third cell passes 2.
        MediaQueueItem[] toCast = ChromeCastUtils.rebuildQueue(mData);
        ChromeCastUtils.playItems(mCastManager, toCast, startPos);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without a cast connection, tapping an item closes the gallery instead of opening
        // anything locally.
        if (isChromecastConnected()) playItemToChromecast(position);
        else finish();
    }

}
