/*
 * Shows a list of Media as ViewPager pages, either handed over in the intent or loaded by gallery
 * id through FeedClient. A ViewFlipper switches between loading, a message that retries on tap
 * when an id is known, and the content. Once data is bound, each page change updates the
 * description text and the counter; picture pages report zoom changes so paging can be frozen, and
 * their taps toggle the description panel. The screen orientation decides whether the toolbar and
 * system bars are shown.
 */
package pt.android.fcporto.gallery;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.feed.FeedClient;
import pt.android.fcporto.gallery.adapter.GalleryAdapter;
import pt.android.fcporto.models.Gallery;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.views.FreezeViewPager;

/**
 * Full-screen swipeable gallery of pictures and videos. Takes the extras of CastGalleryActivity,
 * which is opened instead while casting: the media list, or the album id to load (also
 * fcporto://12/{albumId}). The name (or title) of the current item is shown in a description
 * panel at the bottom; landscape goes immersive.
 */
public class GalleryActivity extends SuperActivity
        implements GalleryPicFragment.OnZoomListener {

    /**
     * Child indexes of the flipper, used with setDisplayedChild, so they must follow the order of
     * its children in the layout.
     */
    private static final int FLIPPER_LOADING = 0;
    private static final int FLIPPER_MESSAGE = 1;
    private static final int FLIPPER_CONTENT = 2;

    private ViewFlipper mFlipper;
    private TextView mMessage;
    private FreezeViewPager mPager;
    private Toolbar mToolbar;
    private View mDescription;
    private TextView mDescriptionText;
    private TextView mCounter;

    private List<Media> mData;
    private String mGalleryId;
    /**
     * Page to open first, read from the extras (0 when absent); bindData clamps it to the list.
     */
    private int mInitialPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Bundle args = getIntent().getExtras();
        Uri uri = getIntent().getData();
        String title = null;
        if (args != null) {
            mData = args.getParcelableArrayList(CastGalleryActivity.BUNDLE_LIST);
            mGalleryId = args.getString(CastGalleryActivity.BUNDLE_ID);
            title = args.getString(CastGalleryActivity.BUNDLE_TITLE);
            mInitialPos = args.getInt(CastGalleryActivity.BUNDLE_LIST_INITIAL_POS, 0);
        }
        if (TextUtils.isEmpty(mGalleryId) && uri != null && !uri.getPathSegments().isEmpty()) {
            mGalleryId = uri.getPathSegments().get(0);
        }
        // A list passed in is bound directly even if an id is also present; only with neither does
        // the screen close.
        if (mData == null && TextUtils.isEmpty(mGalleryId)) {
            finish();
            return;
        }

        mToolbar = findViewById(R.id.gallery_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);

        mFlipper = findViewById(R.id.gallery_flipper);
        mMessage = findViewById(R.id.gallery_message);
        mPager = findViewById(R.id.gallery_pager);
        mDescription = findViewById(R.id.gallery_description);
        mDescriptionText = findViewById(R.id.gallery_description_text);
        mCounter = findViewById(R.id.gallery_counter);
        mMessage.setOnClickListener(v -> {
            // A retry needs an id; a screen opened with only a list has nothing to fetch again.
            if (!TextUtils.isEmpty(mGalleryId)) {
                fetchGallery();
            }
        });

        // Runs after the toolbar and description views are looked up, since it changes their
        // visibility.
        handleImmersiveMode(getResources().getConfiguration().orientation);
        if (mData != null) {
            bindData();
        } else {
            fetchGallery();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void fetchGallery() {
        mFlipper.setDisplayedChild(FLIPPER_LOADING);
        FeedClient.getInstance().getGallery(mGalleryId, "media")
                .enqueue(new TargaryanCallback<BaseModel<Gallery>>() {
                    @Override
                    public void onSuccess(BaseModel<Gallery> response) {
                        // The response can arrive after the screen was closed; its views are then
                        // left alone.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Gallery gallery = response.getData();
                        // Null data, a null media list and an empty list all end in the same
                        // no-content message.
                        if (gallery == null || gallery.getMedia() == null || gallery.getMedia().isEmpty()) {
                            showMessage(R.string.gallery_no_content);
                            return;
                        }
                        // A title given in the extras takes precedence; the gallery's own title
                        // only replaces the app-name fallback.
                        if (getIntent().getStringExtra(CastGalleryActivity.BUNDLE_TITLE) == null && !TextUtils.isEmpty(gallery.getTitle())) {
                            setTitle(gallery.getTitle());
                        }
                        mData = gallery.getMedia();
                        bindData();
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showMessage(error.isNetworkError() ? R.string.error_network : R.string.error_generic);
                    }
                });
    }

    private void showMessage(int textRes) {
        mMessage.setText(textRes);
        mFlipper.setDisplayedChild(FLIPPER_MESSAGE);
    }

    private void bindData() {
        // Expects mData to be non-null; onCreate checks it and the fetch only sets a non-empty
        // list.
        if (mData.isEmpty()) {
            showMessage(R.string.gallery_no_content);
            return;
        }
        mPager.setAdapter(new GalleryAdapter(getSupportFragmentManager(), mData, this));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindDescription(position);
            }
        });
        // Clamps the initial page into the list: with 5 items, 9 becomes 4 and -2 becomes 0.
        int position = Math.max(0, Math.min(mInitialPos, mData.size() - 1));
        mPager.setCurrentItem(position, false);
        // Bound directly as well, since opening on page 0 of a new adapter does not change the
        // page and so gives no page-selected callback.
        bindDescription(position);
        mFlipper.setDisplayedChild(FLIPPER_CONTENT);
    }

    private void bindDescription(int position) {
        Media media = mData.get(position);
        mDescriptionText.setText(TextUtils.isEmpty(media.getName()) ? media.getTitle() : media.getName());
        // The counter is 1-based: the third of 10 items passes 3 and 10 to the gallery_counter
        // format.
        mCounter.setText(getString(R.string.gallery_counter, position + 1, mData.size()));
    }

    /**
     * Landscape hides the bars (toolbar, description and system bars) for a full-screen view;
     * portrait brings the toolbar and system bars back.
     */
    public void handleImmersiveMode(int orientation) {
        View decor = getWindow().getDecorView();
        // Landscape also hides the description panel; portrait does not show it again, so it stays
        // hidden until a tap on a picture brings it back.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbar.setVisibility(View.GONE);
            hideDescription();
            // Sticky immersive lets an edge swipe show the system bars only for a moment before
            // they hide again.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void showDescription() {
        mDescription.setVisibility(View.VISIBLE);
    }

    public void hideDescription() {
        mDescription.setVisibility(View.GONE);
    }

    public boolean isDescriptionVisible() {
        return mDescription.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onZoomChanged(boolean zoomed) {
        // A zoomed picture takes the horizontal drags, so the pages must not swipe meanwhile.
        mPager.setPagingEnabled(!zoomed);
    }
}
