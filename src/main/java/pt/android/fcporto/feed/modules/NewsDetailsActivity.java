/*
 * Shows the detail screen for one feed entry, either a highlight article with a rich body or a
 * plain social post. onCreate takes the content id from the first path segment of a deep-link URI,
 * or from intent extras or saved state. It then binds an item it was handed, requests the
 * highlight by id for a deep link, or fetches the feed item. Network callbacks from FeedClient
 * feed showHighlight or bindSocialItemToViews, which fill the text container, load the cover
 * through Glide and switch a ViewFlipper between loading, error and content pages. Whether the app
 * bar may collapse depends on having a cover and on the body overflowing the scroll view. A cast
 * consumer is built after a highlight is shown, and onResume and onPause register it with the
 * VideoCastManager.
 */
package pt.android.fcporto.feed.modules;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.media.MediaRouter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.feed.FeedClient;
import pt.android.fcporto.gallery.CastGalleryActivity;
import pt.android.fcporto.gallery.GalleryActivity;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemCommonPost;
import pt.android.fcporto.models.Highlight;
import pt.android.fcporto.models.HighlightItem;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.panorama.PanoramaActivity;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.ChromeCastUtils;
import pt.android.fcporto.utils.StringFormatUtils;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.views.BlockingCoordinatorLayout;
import pt.fenvenor.utils.TPShareUtils;

/**
 * Implements OnLayoutChangeListener so that setContent can register the activity on the body
 * layout and recompute scrolling each time the body is laid out again.
 */
public class NewsDetailsActivity extends SuperActivity implements View.OnLayoutChangeListener {

    /**
     * Both keys must be present in a non-URI launch bundle, otherwise onCreate finishes the
     * activity.
     */
    public static final String BUNDLE_FEED_ITEM = "bundle_feed_item";
    public static final String BUNDLE_CONTENT_ID = "bundle_content_id";

    private ViewFlipper mRootView;
    private TextView mToolbarTitle;


    private View mErrorLayout;
    private View mErrorNetworkLayout;
    private View mLoadingLayout;

    private ImageView mImageView;
    private TextView mTitle;
    private TextView mDate;
    private ViewGroup mTextContainer;
    private View mBlueTag;
    private View mBlueInnerTag;
    private LinearLayout mBodyLayout;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private AppBarLayout mAppBar;
    private BlockingCoordinatorLayout mCoordLayout;

    /**
     * Set only when a highlight request succeeds; handleShareOptionSelected reads its title and id
     * for highlight items.
     */
    private Highlight mHighlight;
    private FeedItem mFeedItem;
    private String mFeedItemId;
    /**
     * Comes from the URI, the launch bundle, or the converted post after a fetch; used for the
     * highlight request and the analytics screen name.
     */
    private String mHighlightId;

    /**
     * Recorded after content binding so that onLayoutChange keeps the app bar from collapsing when
     * there is no image.
     */
    private boolean hasNoPicture;
    private VideoCastManager mCastManager;
    private VideoCastConsumer mCastConsumer;


    //region Activity Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_news_details);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // For a deep link the first path segment is the id, so a path of /123/abc yields "123"; an
        // empty path has no id and the activity closes.
        if (uri != null) {
            List<String> parameters = uri.getPathSegments();

            if (parameters.isEmpty()) {
                finish();
                return;
            }

            mHighlightId = parameters.get(0);
        } else {
            Bundle bundle = intent.getExtras();
            // Saved state is consulted only when the intent carries no extras at all.
            if (bundle == null && savedInstanceState != null) {
                bundle = savedInstanceState;
            }
            // Both keys are required, so a bundle holding only the content id still finishes the
            // activity.
            if (bundle == null || bundle.isEmpty() || !bundle.containsKey(BUNDLE_FEED_ITEM) || !bundle.containsKey(BUNDLE_CONTENT_ID)) {
                finish();
                return;
            }

            mHighlightId = bundle.getString(BUNDLE_CONTENT_ID);
            mFeedItem = bundle.getParcelable(BUNDLE_FEED_ITEM);
        }

        // The action bar and view fields must be set up before any binding path runs, because
        // every binder touches these fields.
        prepareActionBar();
        initView();

        // An item passed in is bound at once, a deep link has only an id and so requests the
        // highlight, and the remaining case fetches the feed item first.
        if (mFeedItem != null)
            bindDataToViews();
        else if (uri != null)
            requestHighlight();
        else
            fetchFeedItem();

        // The screen name is "Highlight/" plus the id, so id 123 gives "Highlight/123".
        GAnalytics.sendScreenView("Highlight/".concat(mHighlightId));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored so that the bundle fallback in onCreate can restore the screen;
        // the item is skipped while it has not been loaded yet.
        if (outState != null) {
            outState.putString(BUNDLE_CONTENT_ID, mHighlightId);
            if (mFeedItem != null)
                outState.putParcelable(BUNDLE_FEED_ITEM, mFeedItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mCastManager is first set in onResume, so the cast button appears only on menus built
        // after that; cast callbacks call invalidateOptionsMenu to rebuild the menu.
        if (mCastManager != null) {
            getMenuInflater().inflate(R.menu.menu_game_area, menu);
            mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }

        // The share action exists only once an item is present; the fetch callbacks invalidate the
        // menu so that it is added when data arrives.
        if (mFeedItem != null)
            getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                handleHomeOptionSelected();
                return true;
            case R.id.action_share:
                if (mFeedItem != null)
                    handleShareOptionSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the Glide requests that onPause paused, checking first that the activity is
        // still alive before calling Glide.with.
        if (!isFinishing() && !isDestroyed() && Glide.with(this).isPaused())
            Glide.with(this).resumeRequests();

        mCastManager = VideoCastManager.getInstance();
        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            // The UI counter increment here is paired with the decrement in onPause, so the two
            // calls stay balanced over the lifecycle.
            mCastManager.incrementUiCounter();
        }
    }

    @Override
    protected void onPause() {
        if (!isFinishing() && !isDestroyed())
            Glide.with(this).pauseRequests();

        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the two listeners that setContent added, so the views no longer call back into a
        // destroyed activity.
        super.onDestroy();
        if (mAppBar != null)
            mAppBar.removeOnOffsetChangedListener(mAppbarOffsetChangedListener);
        if (mBodyLayout != null)
            mBodyLayout.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up and simply finishes.
        handleHomeOptionSelected();
    }
    //endregion Activity Lifecycle Methods

    //region Lifecycle related helper methods

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares the scroll viewport to the body height plus the fixed header image height; for
        // example a body of 900px plus a 250px image gives 1150px, which overflows a 1000px
        // viewport, so scrolling is needed. Coordinator scrolling also requires a picture, while
        // nested scrolling follows the overflow alone.
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll);
        int scrollHeight = scrollView.getHeight();

        //noinspection ResourceType
        int contentHeight = v.getHeight() + getResources().getDimensionPixelSize(R.dimen.news_details_image_height);

        boolean needsScroll = scrollHeight < contentHeight;
        mCoordLayout.setAllowForScroll(needsScroll && !hasNoPicture);
        mCoordLayout.setEnabled(needsScroll && !hasNoPicture);
        scrollView.setNestedScrollingEnabled(needsScroll);
    }

    //endregion Lifecycle related helper methods

    //region Click Events Handlers

    private View.OnClickListener errorClickListener = view -> {
        // Clicks are ignored while the loading page (child 0) is showing, or before setContent has
        // tagged the views; a retry always re-requests the highlight, whatever the item type.
        if (view.getTag() == null || mRootView.getDisplayedChild() == 0)
            return;
        requestHighlight();
    };

    private void handleShareOptionSelected() {
        // The empty defaults remain when neither branch applies, for example a highlight whose
        // request has not finished yet.
        String title = "";
        String id = "";
        // A highlight takes the title and id from the fetched highlight. Other items
        // take them from their common post source.
        if (mFeedItem.getType() == Globals.FEED_ITEM_HIGHLIGHT && mHighlight != null) {
            title = mHighlight.getTitle();
            id = mHighlight.getId();
        } else if (mFeedItem.getSourceConverted() instanceof FeedItemCommonPost) {
            FeedItemCommonPost post = (FeedItemCommonPost) mFeedItem.getSourceConverted();
            title = post.getTitleToDisplay();
            id = mFeedItem.getId();
        }

        // Only the title goes into the share text; the id is used for the analytics event alone.
        TPShareUtils.shareNative(this, getString(R.string.highlights_details_share_intent), "", getString(R.string.common_feed_item_share_text, title));
        // The type names start at code 1 ("Twitter" is type 2 at index 1), hence type - 1.
        GAnalytics.sendEvent("Share", Globals.FEED_ITEM_TYPES[mFeedItem.getType() - 1], id);
    }

    private void handleHomeOptionSelected() {
        finish();
    }

    /**
     * The fade threshold is twice the toolbar's minimum height, plus the status bar height on API
     * 21 and up. With 56px and 24px that makes 136px. verticalOffset turns negative while
     * collapsing, so once the visible height drops below 136px the title fades in and the floating
     * tag fades out over 200ms.
     */
    private AppBarLayout.OnOffsetChangedListener mAppbarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            int height = 2 * ViewCompat.getMinimumHeight(toolbar);
            if (Build.VERSION.SDK_INT >= 21)
                height += getStatusBarHeight();

            if (toolbar.getHeight() + verticalOffset < height) {
                mToolbarTitle.animate().alpha(1f).setDuration(200);
                mBlueTag.animate().alpha(0f).setDuration(200);
            } else {
                mToolbarTitle.animate().alpha(0f).setDuration(200);
                mBlueTag.animate().alpha(1f).setDuration(200);
            }
        }
    };

    //endregion Click Events Handlers

    //region Data Sets Binding Methods

    private void prepareLayout(FeedItem item) {
        // Converts the raw source only if no one has done so yet. Highlights need a second request
        // for their body, while other types are bound straight from the post.
        int feedItemType = item.getType();

        // get the converted and proper object
        if (item.getSourceConverted() == null)
            item.convertSource();

        // verify if the object converted is a highlight, if not handle as a common social item
        if (feedItemType == Globals.FEED_ITEM_HIGHLIGHT)
            requestHighlight();
        else
            bindSocialItemToViews(item);
    }

    private void setTagData(FeedItem item) {
        ImageView blueTagIcon = (ImageView) mBlueTag.findViewById(R.id.feed_item_common_tag_icon);
        TextView blueTagText = (TextView) mBlueTag.findViewById(R.id.feed_item_common_tag_label);

        ImageView innerTagIcon = (ImageView) mBlueInnerTag.findViewById(R.id.feed_item_common_tag_icon);
        TextView innerTagText = (TextView) mBlueInnerTag.findViewById(R.id.feed_item_common_tag_label);

        int tagIcon = item.getTagIcon();
        // Only the text before the first literal "|" is shown, so "News|Extra" becomes "News";
        // Pattern.quote is needed because split takes a regex, in which a bare | means
        // alternation.
        String tagText = item.getTagLabel().split(Pattern.quote("|"), 2)[0];

        blueTagIcon.setImageResource(tagIcon);
        blueTagText.setText(tagText);

        innerTagIcon.setImageResource(tagIcon);
        innerTagText.setText(tagText);
        // The toolbar title shows the same label, and the offset listener fades it in once the
        // header collapses.
        mToolbarTitle.setText(tagText);
    }

    private void bindSocialItemToViews(FeedItem item) {
        // Guards against binding views after the activity has begun finishing.
        if (isFinishing())
            return;
        setTagData(item);
        setGravityToViews(Gravity.START);
        // Assumes that every non-highlight source converts to a FeedItemCommonPost.
        FeedItemCommonPost source = (FeedItemCommonPost) item.getSourceConverted();

        // set title
        mTitle.setVisibility(View.GONE);
        // The dedicated title view is hidden, and a social post's title is added as a plain body
        // paragraph instead.
        if (!TextUtils.isEmpty(source.getTitleToDisplay()))
            insertSimpleText(new SpannedString(source.getTitleToDisplay()), mTextContainer);

        // set date
        mDate.setText(source.getTimePassed(this));

        // set picture
        String smallImageUrl = null;
        // The cover is preferred over the medium image; with neither present the URL stays null.
        if (source.getCover() != null)
            smallImageUrl = source.getCover().getImage();
        else if (source.getMedium() != null)
            smallImageUrl = source.getMedium().getImage();

        // A null URL makes Glide show the fallback drawable.
        loadPicture(smallImageUrl);
        boolean hasNoImage = source.getMedium() == null && source.getCover() == null;

        // reconfigure layout if there is no cover
        if (hasNoImage)
            blockCollapseLayout();
        // blockCollapseLayout runs before showData, so the page appears already collapsed when
        // there is no image.
        showData(hasNoImage);

        hasNoPicture = hasNoImage;
    }

    private void loadPicture(String url) {
        // RESOURCE caches the transformed image on disk. The same placeholder covers loading,
        // failure and a null URL.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(R.drawable.news_details_image_placeholder)
                .error(R.drawable.news_details_image_placeholder)
                .fallback(R.drawable.news_details_image_placeholder);

        Glide.with(this)
                .load(url)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .apply(options)
                .into(mImageView);
    }

    /**
     * Applies one gravity to the title, text container, date and inner tag through LinearLayout
     * params, and to the floating tag's anchor combined with BOTTOM through CoordinatorLayout
     * params; the casts require those parent types in the layout.
     */
    private void setGravityToViews(int gravity) {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        titleParams.gravity = gravity;
        mTitle.setLayoutParams(titleParams);

        LinearLayout.LayoutParams container = (LinearLayout.LayoutParams) mTextContainer.getLayoutParams();
        container.gravity = gravity;
        mTextContainer.setLayoutParams(container);

        LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) mDate.getLayoutParams();
        dateParams.gravity = gravity;
        mDate.setLayoutParams(dateParams);

        LinearLayout.LayoutParams innerTagParams = (LinearLayout.LayoutParams) mBlueInnerTag.getLayoutParams();
        innerTagParams.gravity = gravity;
        mBlueInnerTag.setLayoutParams(innerTagParams);

        CoordinatorLayout.LayoutParams tagParams = (CoordinatorLayout.LayoutParams) mBlueTag.getLayoutParams();
        tagParams.anchorGravity = gravity | Gravity.BOTTOM;
        mBlueTag.setLayoutParams(tagParams);
    }

    private void prepareActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title stays empty because the custom toolbar_title view shows the
            // label.
            actionBar.setTitle("");
        }
    }

    private void initView() {
        mCoordLayout = (BlockingCoordinatorLayout) findViewById(R.id.main_content);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mAppBar = (AppBarLayout) findViewById(R.id.appbar);

        mRootView = (ViewFlipper) findViewById(R.id.view_flipper);

        mImageView = (ImageView) findViewById(R.id.news_details_image);

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorNetworkLayout = findViewById(R.id.error_network_layout);
        mLoadingLayout = findViewById(R.id.loading);

        mTitle = (TextView) findViewById(R.id.news_details_title);
        mDate = (TextView) findViewById(R.id.news_details_date);
        mTextContainer = (ViewGroup) findViewById(R.id.news_details_text_container);

        mBlueTag = findViewById(R.id.tagLayout);
        mBlueInnerTag = findViewById(R.id.tagInnerLayout);
        mBodyLayout = (LinearLayout) findViewById(R.id.body);
    }

    private void bindDataToViews() {
        // prepareLayout may start an asynchronous highlight request, while setContent registers
        // listeners and retry tags right away, before that request returns.
        prepareLayout(mFeedItem);
        setContent(mFeedItem);
    }
    //endregion Data Sets Binding Methods

    //region Network Requests

    private void fetchFeedItem() {
        LoginResponseModel loginResponseModel = UserUtils.getSessionData();
        // Without a session the request is sent with an empty token.
        String accessToken = loginResponseModel != null ? loginResponseModel.getAccessToken() : "";

        FeedClient.getInstance()
                .getFeedItem(mFeedItemId, accessToken)
                .enqueue(new TargaryanCallback<BaseModel<FeedItem>>() {
                    @Override
                    public void onSuccess(BaseModel<FeedItem> m) {
                        mFeedItem = m.getData();
                        // Converting and binding happen before the menu is invalidated, so the
                        // share action is added for an item that is already set.
                        processFeedItem();
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onFailure(ResponseError responseError) {
                        handleRetrofitError(responseError);
                    }
                });
    }

    private void processFeedItem() {
        // get the converted and proper object
        mFeedItem.convertSource();

        FeedItemCommonPost post = (FeedItemCommonPost) mFeedItem.getSourceConverted();
        mHighlightId = post.getId();

        bindDataToViews();
    }

    private void setContent(final FeedItem item) {
        // The loading and error pages share one retry listener. Tagging them with the converted
        // source is what lets errorClickListener act on clicks.
        mErrorLayout.setOnClickListener(errorClickListener);
        mErrorNetworkLayout.setOnClickListener(errorClickListener);
        mLoadingLayout.setOnClickListener(errorClickListener);

        mErrorLayout.setTag(item.getSourceConverted());
        mErrorNetworkLayout.setTag(item.getSourceConverted());
        mLoadingLayout.setTag(item.getSourceConverted());

        // Both listeners are removed again in onDestroy.
        mAppBar.addOnOffsetChangedListener(mAppbarOffsetChangedListener);
        mBodyLayout.addOnLayoutChangeListener(this);
    }

    private void requestHighlight() {
        // Switches to the loading page first, which also makes errorClickListener ignore clicks
        // until the request ends.
        showLoading();
        FeedClient
                .getInstance()
                .getHighlight(mHighlightId, "message")
                .enqueue(new TargaryanCallback<BaseModel<Highlight>>() {
                    @Override
                    public void onSuccess(BaseModel<Highlight> m) {
                        mHighlight = m.getData();

                        // A deep link has no feed item, so one is built from the highlight. The
                        // highlight is turned into JSON and parsed back into a map so that
                        // convertSource can read it like a normal feed payload. setContent is
                        // called here because bindDataToViews never ran on this path.
                        if (mFeedItem == null) {
                            mFeedItem = new FeedItem();
                            mFeedItem.setType(Globals.FEED_ITEM_HIGHLIGHT);
                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                            HashMap<String, Object> source = gson.fromJson(gson.toJson(mHighlight),type);
                            mFeedItem.setSource(source);
                            mFeedItem.convertSource();
                            setContent(mFeedItem);
                        }

                        showHighlight(mHighlight);
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onFailure(ResponseError responseError) {
                        handleRetrofitError(responseError);
                    }
                });
    }

    private void handleRetrofitError(ResponseError responseError) {
        // Connectivity failures get the network error page; every other failure gets the generic
        // one.
        if (responseError.isNetworkError())
            showNetworkError();
        else
            showGenericError();
    }

    //endregion Network Requests

    //region Highlight Views and Logic

    private Spanned removeHyperlinksFromText(String text) {
        // A null input returns null, which insertSimpleText and insertEmphasizedText treat as
        // nothing to add.
        if (text == null)
            return null;
        // Lazily matches each opening anchor tag up to its first '>' and leaves closing tags, so
        // `Read <a href="x">here</a>` becomes `Read here</a>` before the HTML is parsed.
        Pattern pattern = Pattern.compile("<a(.*?)>");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find())
            text = matcher.replaceAll("");
        return StringFormatUtils.fromHtml(text);
    }

    private void showHighlight(Highlight source) {
        if (isFinishing())
            return;
        // The tag comes from the feed item rather than the highlight, so mFeedItem must already be
        // set, which requestHighlight guarantees.
        setTagData(mFeedItem);

        // set title
        mTitle.setText(source.getTitle());

        // set date
        mDate.setText(source.getTimePassed(this));

        insertHighlightBody(source);

        // Highlights use only the cover; a highlight without one shows the placeholder and a
        // collapsed header.
        String imageUrl = source.getCover() != null ? source.getCover().getImage() : null;
        loadPicture(imageUrl);
        boolean hasNoCover = source.getCover() == null;

        // reconfigure layout if there is no cover
        if (hasNoCover)
            blockCollapseLayout();
        showData(hasNoCover);
        hasNoPicture = hasNoCover;

        // This is the only place that builds the cast consumer, so one exists only after a
        // highlight has been shown.
        setupChromecast();
    }

    private void insertHighlightBody(Highlight source) {
        // add introduction
        if (!TextUtils.isEmpty(source.getIntroduction()))
            insertIntroduction(source.getIntroduction(), mTextContainer);

        // When items are null the introduction, if any, is still added.
        if (source.getItems() == null)
            return;

        // add all items
        for (HighlightItem item : source.getItems()) {
            // Items with a null type are skipped because a switch on a null enum throws
            // NullPointerException.
            if (item.getType() == null)
                continue;

            insertItemIntoBody(item, mTextContainer);
        }
    }

    //region Highlight Body Insertion Methods

    private void insertIntroduction(String introduction, ViewGroup container) {
        View view = inflateLayout(R.layout.highlight_introduction_text, container);
        TextView textView = (TextView) view;
        textView.setText(introduction);
        container.addView(view);
    }

    private void insertItemIntoBody(final HighlightItem item, ViewGroup container) {
        // Item types without a case here add nothing to the body.
        switch (item.getType()) {
            case SIMPLE_TEXT:
                insertText(item, container);
                break;
            case MEDIUM:
                insertMedia(item, container);
                break;
            case ALBUM:
                insertAlbum(item, container);
                break;
            case LIST_TEXT:
                insertListText(item, container);
                break;
        }
    }

    private void insertText(HighlightItem source, ViewGroup container) {
        HashMap<String, Object> data = source.getItem();

        boolean emphasized = false;
        // Text is emphasized only when the "highlight" value is exactly "1"; a missing key or any
        // other value renders it as plain text.
        if (data != null && data.containsKey("highlight"))
            emphasized = TextUtils.equals((String) data.get("highlight"), "1");
        Spanned text = removeHyperlinksFromText(data != null ? (String) data.get("value") : null);

        if (emphasized)
            insertEmphasizedText(text, container);
        else
            insertSimpleText(text, container);
    }

    private void insertSimpleText(Spanned text, ViewGroup container) {
        if (text == null)
            return;
        TextView view = (TextView) inflateLayout(R.layout.highlight_normal_text, container);
        // The text is trimmed over its full range before it is shown.
        view.setText(StringFormatUtils.trim(text, 0, text.length()));
        container.addView(view);
    }

    private void insertEmphasizedText(Spanned text, ViewGroup container) {
        if (text == null)
            return;
        View view = inflateLayout(R.layout.highlight_emphasized_text, container);
        // The emphasized layout wraps its TextView, so the text view is looked up by id inside the
        // inflated root.
        TextView textView = (TextView) view.findViewById(R.id.emphasized_text);
        textView.setText(text);
        container.addView(view);
    }

    private void insertListText(HighlightItem source, ViewGroup container) {
        // The list container is inflated up front but added to the body only when entries exist;
        // an empty or missing "texts" returns without adding it.
        ViewGroup list = (ViewGroup) inflateLayout(R.layout.highlight_list_container, container);
        HashMap<String, Object> data = source.getItem();

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType();
        // "texts" is turned into JSON and parsed back into a list of string maps; each map's
        // "value" becomes one row.
        ArrayList<HashMap<String, String>> array = data != null ? gson.fromJson(gson.toJson(data.get("texts")), type) : null;

        if (array == null || array.isEmpty())
           return;

        for (HashMap<String, String> dataItem : array) {
            View listItem = inflateLayout(R.layout.highlight_list_item_text, list);
            ((TextView) listItem.findViewById(R.id.highlight_list_item_text)).setText(dataItem.get("value"));
            list.addView(listItem);
        }

        container.addView(list);
    }

    private void insertAlbum(final HighlightItem item, ViewGroup container) {
        final View view = inflateLayout(R.layout.highlight_media_item, container);
        ((ImageView) view.findViewById(R.id.highlight_media_item_icon)).setImageResource(R.drawable.feed_item_tag_icon_gallery);

        ((TextView) view.findViewById(R.id.highlight_media_item_hint)).setText((String) item.getItem().get("items_count"));

        Gson gson = new Gson();
        // The "medium" map is converted into a Media; a missing medium gives a null URL, which
        // falls back to the placeholder.
        Media media = gson.fromJson(gson.toJson(item.getItem().get("medium")), Media.class);

        Glide.with(this)
                .load(media != null ? media.getUrl() : null)
                .placeholder(R.drawable.news_details_image_placeholder)
                .error(R.drawable.news_details_image_placeholder)
                .fallback(R.drawable.news_details_image_placeholder)
                .into((ImageView) view.findViewById(R.id.highlight_media_item_image));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When cast is connected or connecting, the same gallery id goes to the cast
                // gallery instead of the local one.
                if (isChromecastConnected()) {
                    Intent intent = new Intent(NewsDetailsActivity.this, CastGalleryActivity.class);
                    intent.putExtra("gallery:bundle_id", (String) item.getItem().get("id"));
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(NewsDetailsActivity.this, GalleryActivity.class);
                intent.putExtra("gallery:bundle_id", (String) item.getItem().get("id"));
                startActivity(intent);
            }
        });

        container.addView(view);
    }

    private void insertMedia(HighlightItem item, ViewGroup container) {
        Gson gson = new Gson();

        final View view = inflateLayout(R.layout.highlight_media_item, container);
        // The whole item map is converted into one Media object, which the click handlers capture.
        final Media mediaItem = gson.fromJson(gson.toJson(item.getItem()), Media.class);
        View.OnClickListener onClickListener;
        int iconResource;
        String hint = "";

        // The play icon is hidden by default and shown again only in the video branch.
        view.findViewById(R.id.highlight_media_item_play).setVisibility(View.GONE);

        int mediaType = mediaItem.getType();
        // 2: video
        if (mediaType == 2) {
            iconResource = R.drawable.multimedia_icon_video;
            view.findViewById(R.id.highlight_media_item_play).setVisibility(View.VISIBLE);
            hint = mediaItem.getName();
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChromecastConnected()) {
                        playItemToChromecast(mediaItem);
                        return;
                    }

                    Intent intent = new Intent(NewsDetailsActivity.this, GalleryVideoActivity.class);
                    intent.putExtra("bundle_gallery_media", mediaItem);
                    intent.putExtra("bundle_gallery_title", mediaItem.getName());
                    startActivity(intent);
                }
            };
        } else if (mediaItem.getPanoramic() == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) && BuildUtils.hasKitkat()) {
            iconResource = R.drawable.multimedia_icon_panorama;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewsDetailsActivity.this, PanoramaActivity.class);
                    intent.putExtra("panorama:bundle_id", mediaItem.getId());
                    intent.putExtra("panorama:bundle_media", mediaItem);
                    startActivity(intent);
                }
            };
        } else {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChromecastConnected()) {
                        playItemToChromecast(mediaItem);
                        return;
                    }

                    Intent intent = new Intent(NewsDetailsActivity.this, GalleryActivity.class);
                    // A single picture opens the gallery with a one-item list rather than by
                    // gallery id.
                    ArrayList<Media> mediaList = new ArrayList<>();
                    mediaList.add(mediaItem);
                    intent.putExtra("gallery:bundle_list", mediaList);
                    startActivity(intent);
                }
            };
            iconResource = R.drawable.multimedia_icon_pic;
        }

        ((ImageView) view.findViewById(R.id.highlight_media_item_icon)).setImageResource(iconResource);

        // Only videos set a hint, so for panoramas and pictures the hint view is hidden.
        if (TextUtils.isEmpty(hint))
            view.findViewById(R.id.highlight_media_item_hint).setVisibility(View.GONE);
        else {
            view.findViewById(R.id.highlight_media_item_hint).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.highlight_media_item_hint)).setText(hint);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.highlight_media_item_image);
        // The decoded base64 placeholder is shown at once and then replaced when Glide finishes
        // loading the full image.
        imageView.setImageBitmap(Utils.decodeBase64(mediaItem.getPlaceholder()));

        // Glide.with throws for a destroyed activity, hence the lifecycle check.
        if (!isFinishing() && !isDestroyed())
            Glide.with(this).load(mediaItem.getImage()).into(imageView);

        view.setOnClickListener(onClickListener);

        container.addView(view);
    }
    //endregion Highlight Body Insertion Methods


    //endregion Highlight Views and Logic

    //region View State Changing

    private void blockCollapseLayout() {
        // Collapses the header, disables coordinator scrolling and shows the scrim without
        // animation, and moves the tag inline.
        mAppBar.setExpanded(false);
        mCoordLayout.setAllowForScroll(false);
        mCoordLayout.setEnabled(false);
        mCollapsingToolbar.setScrimsShown(true, false);
        mBlueInnerTag.setVisibility(View.VISIBLE);
    }

    //region View State Changing Logic

    private void showLoading() {
        // Flipper pages as used here: 0 loading, 1 generic error, 2 network error, 3 content.
        mRootView.setDisplayedChild(0);
        mRootView.setVisibility(View.VISIBLE);

        // The loading page's first child must carry an AnimationDrawable background, and it is
        // restarted on every show.
        AnimationDrawable animation = (AnimationDrawable) ((ViewGroup) mRootView.findViewById(R.id.loading)).getChildAt(0).getBackground();
        animation.start();
    }

    private void showNetworkError() {
        mRootView.setDisplayedChild(2);
        mRootView.setVisibility(View.VISIBLE);
        // Error pages also block collapsing, so the header stays collapsed over the message.
        blockCollapseLayout();
    }

    private void showGenericError() {
        mRootView.setDisplayedChild(1);
        mRootView.setVisibility(View.VISIBLE);
        blockCollapseLayout();
    }

    private void showData(boolean hasNoImage) {
        mRootView.setDisplayedChild(3);
        mRootView.setVisibility(View.VISIBLE);

        // Exactly one tag is visible: the floating tag over the image, or the inline tag when
        // there is no image.
        if (hasNoImage) {
            mBlueTag.setVisibility(View.GONE);
            mBlueInnerTag.setVisibility(View.VISIBLE);
        } else {
            mBlueTag.setVisibility(View.VISIBLE);
            mBlueInnerTag.setVisibility(View.GONE);
        }
    }

    //endregion View State Changing Logic
    //endregion View State Changing

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status bar dimension by name and falls back to 0 when it is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private View inflateLayout(int layout, ViewGroup container) {
        // attachToRoot is false so that the container supplies the layout params while the caller
        // decides when to add the view.
        return getLayoutInflater().inflate(layout, container, false);
    }

    //region Chromecast related Methods

    private void setupChromecast() {
        mCastManager = VideoCastManager.getInstance();

        // Connection changes rebuild the menu so the cast button stays current; suspension and
        // recovery are reported with a snackbar.
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onFailed(int resourceId, int statusCode) {
                String reason = "Not Available";

                // A positive resource id is turned into a readable reason; otherwise the fixed
                // "Not Available" text is logged.
                if (resourceId > 0)
                    reason = getString(resourceId);

                Log.e(Globals.TAG_ERROR, "Action failed, reason:  " + reason + ", status code: " + statusCode);
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDisconnected() {
                invalidateOptionsMenu();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(Globals.TAG_ERROR, "onConnectionSuspended() was called with cause: " + cause);
                Utils.showSnackbar(NewsDetailsActivity.this, getString(R.string.connection_temp_lost));
            }

            @Override
            public void onConnectivityRecovered() {
                Utils.showSnackbar(NewsDetailsActivity.this, getString(R.string.connection_recovered));
            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) { }
        };
    }

    private boolean isChromecastConnected() {
        // A session that is still connecting counts as connected, so media clicks go to the cast
        // path.
        return mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCastManager == null) {
            return super.dispatchKeyEvent(event);
        }
        // When a cast manager exists it may consume volume keys to adjust remote volume in steps
        // of 0.05; other keys fall through.
        return mCastManager.onDispatchVolumeKeyEvent(event, 0.05) || super.dispatchKeyEvent(event);
    }

    private void playItemToChromecast(Media item) {
        // Type 2 is sent as a movie with "video/mp4", and any other type as a photo with
        // "image/jpg"; the queue holds one item and starts at index 0.
        MediaQueueItem[] queueItems = ChromeCastUtils.buildMediaQueueItems(
                item.getType() == 2 ? MediaMetadata.MEDIA_TYPE_MOVIE : MediaMetadata.MEDIA_TYPE_PHOTO,
                item.getType() == 2 ? "video/mp4" : "image/jpg",
                item.getTitle(),
                item.getImage(),
                item.getDate(),
                item.getUrl(),
                false);
        ChromeCastUtils.playItems(mCastManager, queueItems, 0);
    }

    //endregion Chromecast related Methods

}
