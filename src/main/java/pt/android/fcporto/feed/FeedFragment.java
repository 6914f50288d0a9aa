/*
 * Shows the main feed: a collapsible header of upcoming fixtures above a paged list of feed items,
 * whose first row can be a live stream played through ExoPlayer. On view creation the settings
 * request runs first to collect feed messages; either way it then calls setContent, which sets up
 * casting, loads the feed and fetches the header, and only then is the toolbar menu built. Feed
 * items arrive three ways, all through FeedClient and all sharing initialRequestDate from the last
 * response's meta: a full load, newer items above the adapter's first id (timer or pull to
 * refresh), and older items below its last id (endless scroll). A Firebase listener supplies
 * stream state to the stream row and player. The resume/pause and view lifecycle methods add and
 * remove the refresh timer, the Firebase listener, the cast consumer and the player.
 */
package pt.android.fcporto.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.feed.adapters.FeedAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.BaseFragment;
import pt.android.fcporto.models.ErrorModel;
import pt.android.fcporto.models.FeedBaseModel;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.FeedItemSharedPreferencesManager;
import pt.android.fcporto.models.FeedMessageModel;
import pt.android.fcporto.models.FeedType;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.PollAnswerStatistics;
import pt.android.fcporto.models.PollStatistics;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.SettingsModel;
import pt.android.fcporto.models.StreamMedia;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.ShortcutUtils;
import pt.android.fcporto.utils.TPAppRaterManager;
import pt.android.fcporto.utils.TargaryenDialog;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.utils.VerticalSpaceItemDecoration;

/**
 * Toolbar menu clicks come here through prepareToolbar; the only item handled is the filter
 * action, which toggles the filter bottom sheet.
 */
public class FeedFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * The four FLIPPER values are child indexes of mViewFlipper, so the order of its children in
     * the layout must match them: loading, network error, generic error, list.
     */
    private static final int FLIPPER_LOADING = 0x00;
    private static final int FLIPPER_NETWORK_ERROR = 0x01;
    private static final int FLIPPER_GENERIC_ERROR = 0x02;
    private static final int FLIPPER_LIST = 0x03;
    public static final String TAG = "FeedFragment";
    public static final String TAG_INDEX = "TAG_INDEX_MAIN_FEED_FRAGMENT";
    private AppBarLayout mAppBarLayout;
    private RecyclerView mFeedList;
    private ViewFlipper mViewFlipper;
    private View mLoading;
    private SwipeRefreshLayout mSwipe;
    private FeedAdapter mAdapter;
    /**
     * Login state as of the last check. onResume compares it with the current state to detect a
     * login or logout that happened while the fragment was paused, and onPause snapshots it again.
     */
    private boolean mHasSession;
    /**
     * Per-user store of likes and poll votes. It is null whenever no user with an id is known, and
     * every use checks for null, so likes and votes are simply not persisted then.
     */
    private FeedItemSharedPreferencesManager feedItemSharedPreferencesManager;
    private UserModel mUser;
    private BottomSheetLayout mBottomSheet;
    private VideoCastManager mCastManager;
    private VideoCastConsumer mCastConsumer;
    private MenuItem mediaRouteMenuItem;
    private FeedMatchesHeader matchesHeader;
    private PageIndicator matchesIndicator;
    private List<Fixture> mMatchHeader;
    /**
     * Single player shared with the stream row. It is created lazily by streamDataListener or
     * playVideo, and released and nulled by resetVideoView.
     */
    private SimpleExoPlayer mVideoPlayer;
    private DatabaseReference streamDataFirebase;
    private View mBottomSheetRoot;
    private LinearLayout mBottomSheetList;
    private View mBottomSheetLoading;
    private ViewFlipper mBottomSheetViewFlipper;
    private List<FeedType> mFeedFilterList;
    private IntroductoryOverlay mIntroductoryOverlay;
    /**
     * Latest stream state from Firebase. Null means no stream is known; getOnline() == 1 is what
     * isStreamAvailable treats as live.
     */
    private StreamMedia mStreamMedia;
    /**
     * Set once the Firebase listener has been added by onResume or by the adapter observer, so the
     * observer does not add it a second time.
     */
    private boolean isDataObserverRegistered;
    private TextView topBtn;
    private static final int TOP_BTN_MORE_ITEMS = 0;
    private static final int TOP_BTN_LIVE_STREAM = 1;
    /**
     * Static, so one flag is shared by every instance of this fragment. While it is set,
     * showTopBtn returns without changing the button.
     */
    private static boolean isTopBtnAnimationRunning;
    /**
     * Filled by checkSettings with only the messages whose shouldDisplayMessage() is true, then
     * handed to the adapter in setupFeedList.
     */
    private ArrayList<FeedMessageModel> mFeedMessages = new ArrayList<>();
    /**
     * isVideoRunning and isVideoStopped are flipped opposite to each other so that the scroll
     * listener, which fires on every scroll step, starts or stops the player only once per move to
     * or away from the top row.
     */
    private boolean isVideoRunning = false;
    private boolean isVideoStopped = false;
    /**
     * Null for the first request; afterwards the request date from the most recent response meta,
     * sent with every feed request (full, newer or older).
     */
    private String initialRequestDate;
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    /**
     * Guards fetchFeedHeader so the header is requested at most once at a time; cleared in both
     * callbacks.
     */
    private boolean isFeedMatchHeaderRequestRunning = false;
    /**
     * Both listeners are cached on first creation so onDestroyView can remove the very same
     * instances that were added.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private RecyclerView.OnChildAttachStateChangeListener onChildAttachStateChangeListener;

    /**
     * On each change at the stream path, it makes sure a player exists, turns the snapshot into a
     * StreamMedia and updates the stream row.
     */
    private ValueEventListener streamDataListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (mVideoPlayer == null) {
                mVideoPlayer = initExoPlayer(getContext());
            }
            Gson gson = new Gson();
            // The snapshot value is a generic structure, so it is serialized back to JSON and
            // parsed into StreamMedia to get a typed object.
            mStreamMedia = gson.fromJson(gson.toJson(dataSnapshot.getValue()), StreamMedia.class);
            updateStreamMediaItem();
            // canScrollVertically(-1) is false when the list is already at its top; pinning
            // position 0 then keeps the first row, where the stream item sits, in view after the
            // update.
            if (!mFeedList.canScrollVertically(-1)) {
                mFeedList.scrollToPosition(0);
            }
        }

        // Errors are ignored; mStreamMedia keeps the last state received.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public static BaseFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Loads the logged user; the per-user preferences manager is only built for a user with a
     * non-empty id, otherwise it stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mUser = UserUtils.getLoggedUser();

        if (mUser != null && StringUtils.isNotEmpty(mUser.getId())) {
            feedItemSharedPreferencesManager = FeedItemSharedPreferencesManager.getInstance(context, mUser.getId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        feedItemSharedPreferencesManager = null;
    }

    /**
     * Runs when the fragment is shown or hidden rather than paused. On show it compares the cached
     * user with the current one and rebuilds the feed after a logout, a login or an account
     * switch, then tries to resume the stream on the top row; on hide it stops the player.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //should we refresh this content?
            boolean needRefresh = false;

            // the user logged out since the last check
            UserModel loggedUser = UserUtils.getLoggedUser();
            if (loggedUser == null && mUser != null) {
                mUser = null;
                feedItemSharedPreferencesManager = null;
                needRefresh = true;
            }

            // the user logged in, or is now logged in with another account
            if (loggedUser != null && (mUser == null || !loggedUser.getId().equals(mUser.getId()))) {
                mUser = loggedUser;
                feedItemSharedPreferencesManager = FeedItemSharedPreferencesManager.getInstance(getContext(), mUser.getId());
                needRefresh = true;
            }
            if (needRefresh) {
                refreshContent();
            }

            // playVideo does nothing unless the first child holds a PlayerView and stream media is
            // known.
            if (!isPlayerRunning()) {
                playVideo(getPlayerViewFromItem(mFeedList.getChildAt(0)));
            }
        } else {
            if (mVideoPlayer != null) {
                // stop(true) also resets the player, dropping its media source, so its state goes
                // to idle and a later playVideo prepares the stream again because the state is no
                // longer READY.
                mVideoPlayer.stop(true);
            }
        }
    }

    /**
     * Replaces the adapter with a new, empty one, so all loaded items are discarded, then reloads
     * the feed and the header or ongoing game. The same cached data observer is registered on the
     * new adapter.
     */
    private void refreshContent() {
        showLoadingView();

        mAdapter = new FeedAdapter(getContext(), getItemClickListener(), mHasSession);
        mAdapter.registerAdapterDataObserver(getAdapterDataObserver());

        mFeedList.setAdapter(mAdapter);
        fetchFeed();
        shouldUpdateOnGoingGame();
    }

    /**
     * Error screens retry through setContent, which reloads the feed and the header and sets up
     * casting again.
     */
    private View.OnClickListener tryAgainListener = view -> {
        showLoadingView();
        setContent();
    };

    /**
     * Order matters here: views first, since showLoadingView and later calls use them; the
     * Firebase reference must exist before any resume or data callback adds the listener;
     * checkSettings finally starts the chain that loads content. The Firebase listener itself is
     * added only once the list has items.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.activity_feed_title);

        initViews(view);

        showLoadingView();

        // The adapter built in initViews received the earlier value of this field; setupFeedList
        // later passes this value through setUserLoggedIn.
        mHasSession = UserUtils.isLoggedIn();

        TPAppRaterManager.getAppRaterInstance(getContext()).init();

        streamDataFirebase = FirebaseDatabase.getInstance().getReference(Globals.getFirebaseKeyForStream());

        checkSettings();
    }

    /**
     * Removes the cached listener instances added in initViews; this works only because the
     * getters hand out the same objects each time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mFeedList.removeOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
        mAppBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        removeElevationListener(mFeedList);
    }

    /**
     * Releases the player before the fragment is destroyed and forgets the stream state.
     */
    @Override
    public void onDestroy() {
        resetVideoView();
        super.onDestroy();
    }

    /**
     * Also used by the top button: after its hide animation, hideTopBtn(true) calls this to jump
     * back to the first item.
     */
    @Override
    public void reselected() {
        mFeedList.scrollToPosition(0);
        mAppBarLayout.setExpanded(true, true);
    }

    /**
     * If the login state changed while paused, everything is reloaded. Otherwise, when the list
     * has items and no refresh is pending, a refresh is scheduled after TIME_TO_REFRESH plus a
     * random 0 to 9999 ms.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mHasSession != UserUtils.isLoggedIn()) {
            showLoadingView();
            setContent();
            mHasSession = UserUtils.isLoggedIn();
        } else {
            if (mFeedList.getAdapter() != null
                    && mFeedList.getAdapter().getItemCount() > 0
                    && !handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, Globals.TIME_TO_REFRESH + randomNumber());
            }
        }

        // Restarts the stream on the top row if it holds a PlayerView and a stream is known.
        playVideo(getPlayerViewFromItem(mFeedList.getChildAt(0)));

        if (mFeedList != null && mFeedList.getAdapter() != null) {
            ((FeedAdapter) mFeedList.getAdapter()).setUser(UserUtils.getLoggedUser());
        }

        // The Firebase listener removed in onPause is added back only when the list already has
        // items; for an empty list the adapter observer adds it once items arrive.
        if (mFeedList != null && mFeedList.getAdapter() != null && mFeedList.getAdapter().getItemCount() > 0) {
            streamDataFirebase.addValueEventListener(streamDataListener);
            isDataObserverRegistered = true;
        }

        // Registers the cast consumer and raises the UI counter; onPause makes the matching
        // decrement and removal.
        mCastManager = VideoCastManager.getInstance();

        if (null != mCastManager) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }

        shouldUpdateOnGoingGame();

        // A fragment can be resumed while hidden behind another one, so the player is stopped if
        // this fragment is not visible.
        if (mVideoPlayer != null && !isVisible()) {
            mVideoPlayer.stop(true);
        }

        GAnalytics.sendScreenView("Feed");
    }

    /**
     * Message 0 is the refresh tick. checkHasNewItems schedules the next tick itself, so the loop
     * runs until onPause or setupFeedList removes the pending message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                checkHasNewItems();
            }
        }
    };

    /**
     * Expands or collapses the app bar and turns nested scrolling of the list on or off with it,
     * so that scrolling the list does not pull out a header that should stay hidden.
     */
    private void setHeaderVisible(boolean visible) {
        if (mAppBarLayout == null) {
            return;
        }
        mAppBarLayout.setExpanded(visible);
        ViewCompat.setNestedScrollingEnabled(mFeedList, visible);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            behavior.setTopAndBottomOffset(0);
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return visible;
                }
            });
        }
    }

    private void prepareToolbar(Toolbar toolbar) {
        toolbar.setOnMenuItemClickListener(this);
        invalidateToolbarMenu();
    }

    /**
     * Clears and re-inflates the menu each time so the cast button is added fresh; cast connect
     * and disconnect call this again. It needs mCastManager, which setupChromecast sets before
     * loadContent calls prepareToolbar.
     */
    private void invalidateToolbarMenu() {
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_feed);
        mediaRouteMenuItem = mCastManager.addMediaRouterButton(getToolbar().getMenu(), R.id.media_route_menu_item);
        if (!Utils.getChromecastTutorialPreference()) {
            showIntroductoryOverlay();
        }
    }

    /**
     * Returns false for any other item so the click can be handled elsewhere.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_feed_filter) {
            if (!mBottomSheet.isSheetShowing()) {
                showFeedFilterSheet();
            } else {
                mBottomSheet.dismissSheet();
            }
            return true;
        }
        return false;
    }

    /**
     * Undoes what onResume set up: cancels pending refresh ticks, unregisters the cast consumer,
     * removes the Firebase listener and stops the player.
     */
    @Override
    public void onPause() {
        handler.removeCallbacks(null);
        handler.removeMessages(0);
        // This snapshot is what onResume compares against to detect a login change while paused.
        mHasSession = UserUtils.isLoggedIn();
        mCastManager = VideoCastManager.getInstance();
        if (null != mCastManager) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }

        streamDataFirebase.removeEventListener(streamDataListener);

        if (mVideoPlayer != null) {
            mVideoPlayer.stop(true);
        }

        super.onPause();
    }

    /**
     * Most content views are looked up inside mBottomSheet, because the list, flipper and swipe
     * layout sit within the bottom sheet layout.
     */
    private void initViews(View view) {
        mAppBarLayout = view.findViewById(R.id.appbar);

        mBottomSheet = view.findViewById(R.id.feed_activity_bottomsheet);
        mViewFlipper = mBottomSheet.findViewById(R.id.feed_view_flipper);
        mLoading = mBottomSheet.findViewById(R.id.loading);
        matchesHeader = view.findViewById(R.id.feed_matches_header_holder);
        matchesIndicator = view.findViewById(R.id.feed_matches_header_indicator);
        matchesHeader.setOnItemClickListener(new OnMatchClickListener() {
            @Override
            public void onItemClick(View v, Fixture fixture) {
                openGameAreaActivity(v, fixture, new Uri.Builder()
                        .scheme("fcporto")
                        .authority("7")
                        .path(fixture.getId())
                        .build());
            }

            @Override
            public void onItemActionClick(View buttonActionView, Fixture fixture, int actionType) {
                // The button's grandparent is passed as the view so that openGameAreaActivity can
                // find the team logos of the whole card for the shared-element transition.
                switch (actionType) {
                    case Fixture.AVAILABLE_TICKETS:
                        openStoreUrl();
                        break;
                    case Fixture.MATCH_INFO:
                        View parent = (View) buttonActionView.getParent();
                        View view = (View) parent.getParent();
                        openGameAreaActivity(view, fixture, new Uri.Builder()
                                .scheme("fcporto")
                                .authority("14")
                                .path(fixture.getId())
                                .build());
                        break;
                    case Fixture.TRACK_MATCH:
                        parent = (View) buttonActionView.getParent();
                        view = (View) parent.getParent();
                        openGameAreaActivity(view, fixture, new Uri.Builder()
                                .scheme("fcporto")
                                .authority("7")
                                .path(fixture.getId())
                                .build());
                }
            }
        });
        mSwipe = mBottomSheet.findViewById(R.id.feed_swipe_view);
        mSwipe.setColorSchemeColors(ColorUtils.getColor(getContext(), R.color.blue_normal));
        // Pull to refresh only asks for newer items above the first one and refreshes the ongoing
        // game; it does not rebuild the list.
        mSwipe.setOnRefreshListener(() -> {
            fetchNewContent();
            shouldUpdateOnGoingGame();
        });
        mFeedList = mBottomSheet.findViewById(R.id.feed_recycler_view);
        mFeedList.setLayoutManager(new LinearLayoutManager(getContext()));
        int dividerPadding = getResources().getDimensionPixelOffset(R.dimen.feed_list_divider_height);
        mFeedList.addItemDecoration(new VerticalSpaceItemDecoration(dividerPadding));
        // Lets the stream start as soon as the top row is attached to the window.
        mFeedList.addOnChildAttachStateChangeListener(getOnChildAttachStateChangeListener());
        mAdapter = new FeedAdapter(getContext(), getItemClickListener(), mHasSession);
        mAdapter.registerAdapterDataObserver(getAdapterDataObserver());
        mFeedList.setAdapter(mAdapter);
        topBtn = mBottomSheet.findViewById(R.id.feed_list_goto_top_text);
        // The top button shows either new items or a live stream and, when clicked, slides away
        // and scrolls to the top.
        topBtn.setOnClickListener(showNewItemsListener);
        view.findViewById(R.id.error_layout_generic).setOnClickListener(tryAgainListener);
        view.findViewById(R.id.error_layout_network).setOnClickListener(tryAgainListener);
        mAppBarLayout.addOnOffsetChangedListener(generateAppbarLayoutOffsetListener());
        setupFeedFilter();
    }

    /**
     * Created once and reused. When items are first inserted, it adds the Firebase stream
     * listener, so stream state is only received once the feed has content.
     */
    private RecyclerView.AdapterDataObserver getAdapterDataObserver() {
        if (mAdapterDataObserver == null) {
            mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (mAdapter.getItemCount() > 0 && !isDataObserverRegistered) {
                        streamDataFirebase.addValueEventListener(streamDataListener);
                        isDataObserverRegistered = true;
                    }
                }
            };
        }
        return mAdapterDataObserver;
    }

    /**
     * indexOfChild gives the index among the RecyclerView's currently attached child views, not
     * the adapter position; child index 0 is the row at the top of the laid-out views, and only
     * its attachment tries to start the stream.
     */
    private RecyclerView.OnChildAttachStateChangeListener getOnChildAttachStateChangeListener() {
        if (onChildAttachStateChangeListener == null) {
            onChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                    int position = mFeedList.indexOfChild(view);
                    boolean isFirstItem = (position == 0);

                    if (isFirstItem) {
                        playVideo(getPlayerViewFromItem(view));
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };
        }
        return onChildAttachStateChangeListener;
    }

    /**
     * Passes the fixture as an extra and the Uri as data. On Lollipop and later, the home and away
     * logos inside the given view become shared elements under the names "home_team_logo" and
     * "away_team_logo"; earlier versions get a fade instead. Without an activity, nothing is
     * started.
     */
    private void openGameAreaActivity(View view, Fixture fixture, Uri uri) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Intent intent = new Intent(fragmentActivity, GameAreaActivity.class);
            intent.putExtra("game_area_activity:fixture", fixture);
            intent.setData(uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View homeTeamLogo = view.findViewById(R.id.home_team_logo);
                View awayTeamLogo = view.findViewById(R.id.away_team_logo);
                Pair<View, String> pair1 = Pair.create(homeTeamLogo, "home_team_logo");
                Pair<View, String> pair2 = Pair.create(awayTeamLogo, "away_team_logo");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragmentActivity, pair1, pair2);
                fragmentActivity.startActivity(intent, options.toBundle());
            } else {
                fragmentActivity.startActivity(intent);
                fragmentActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * The store address is built from three string resources, language then store suffix then
     * ticket suffix, as successive path segments with a mobile_app=1 query, and opened in a custom
     * tab.
     */
    private void openStoreUrl() {
        String url = String.format("https://www.fcporto.pt/%1$s/%2$s/%3$s?mobile_app=1", getString(R.string.app_lang), getString(R.string.store_url_suffix), getString(R.string.ticket_url_suffix));
        CustomTabsUtils.launchUrl(getContext(), url);
    }

    /**
     * Pull to refresh works only while the app bar is fully expanded (offset 0). Action button
     * animations stay on unless the header is fully collapsed: with a scroll range of 300, offset
     * -300 gives 300 - 300 = 0 and turns them off, while offset -120 gives -180 and leaves them
     * on.
     */
    private AppBarLayout.OnOffsetChangedListener generateAppbarLayoutOffsetListener() {
        if (onOffsetChangedListener == null) {
            onOffsetChangedListener = (appbarLayout, offset) -> {
                mSwipe.setEnabled(offset == 0);
                matchesHeader.enableActionButtonAnimations(Math.abs(offset) - appbarLayout.getTotalScrollRange() != 0);
            };
        }
        return onOffsetChangedListener;
    }

    /**
     * setupChromecast comes first so the adapter gets the cast manager before the feed arrives.
     */
    private void setContent() {
        setupChromecast();
        loadFeedList();
        fetchFeedHeader();
    }

    /**
     * Restarts only when loading is not already shown with its animation running, so repeated
     * calls do not restart the animation. The header is collapsed while loading.
     */
    private void showLoadingView() {
        AnimationDrawable animation = (AnimationDrawable) mLoading.getBackground();

        if (mViewFlipper.getDisplayedChild() != FLIPPER_LOADING || !animation.isRunning()) {
            setHeaderVisible(false);
            mViewFlipper.setDisplayedChild(FLIPPER_LOADING);
            animation.start();
        }
    }

    /**
     * Each show method returns early when its screen is already displayed and stops the loading
     * animation when switching away from it.
     */
    private void showNetworkError() {
        if (mViewFlipper.getDisplayedChild() == FLIPPER_NETWORK_ERROR) {
            return;
        }
        setHeaderVisible(false);
        mViewFlipper.setDisplayedChild(FLIPPER_NETWORK_ERROR);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    private void showGenericError() {
        if (mViewFlipper.getDisplayedChild() == FLIPPER_GENERIC_ERROR) {
            return;
        }
        setHeaderVisible(false);
        mViewFlipper.setDisplayedChild(FLIPPER_GENERIC_ERROR);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    /**
     * The header is shown with the list only when fixtures are known.
     */
    private void showListContent() {
        if (mViewFlipper.getDisplayedChild() == FLIPPER_LIST) {
            return;
        }
        setHeaderVisible(mMatchHeader != null && !mMatchHeader.isEmpty());
        mViewFlipper.setDisplayedChild(FLIPPER_LIST);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    /**
     * Inflated once without attaching to the bottom sheet; showFeedFilterSheet attaches it through
     * showWithSheetView.
     */
    private void setupFeedFilter() {
        mBottomSheetRoot = LayoutInflater.from(getContext()).inflate(R.layout.common_filter_bottom_sheet, mBottomSheet, false);
        mBottomSheetViewFlipper = mBottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_view_flipper);
        mBottomSheetList = mBottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_list);
        mBottomSheetLoading = mBottomSheetRoot.findViewById(R.id.loading_mini);
        TextView mHeaderTextView = mBottomSheetRoot.findViewById(R.id.common_filter_bottom_header);
        mHeaderTextView.setText(R.string.feed_filter_bottom_sheet_header_text);
    }

    /**
     * Builds a new cast consumer on each call; onResume registers it and onPause removes it.
     * Connection changes rebuild the toolbar menu, suspensions and recovery show snackbars, and
     * cast device detection shows the tutorial overlay until it has been seen.
     */
    private void setupChromecast() {
        mCastManager = VideoCastManager.getInstance();
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onFailed(int resourceId, int statusCode) {
                String reason = "Not Available";
                // A positive resource id names a string resource with the reason; otherwise the
                // default text is logged.
                if (resourceId > 0) {
                    reason = getString(resourceId);
                }
                Log.e(Globals.TAG_ERROR, "Action failed, reason:  " + reason
                        + ", status code: " + statusCode);
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                               boolean wasLaunched) {
                invalidateToolbarMenu();
            }

            @Override
            public void onDisconnected() {
                invalidateToolbarMenu();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(Globals.TAG_ERROR, "onConnectionSuspended() was called with cause: " + cause);
                Utils.showSnackbar(getActivity(), getString(R.string.connection_temp_lost));
            }

            @Override
            public void onConnectivityRecovered() {
                Utils.showSnackbar(getActivity(), getString(R.string.connection_recovered));
            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
                if (!Utils.getChromecastTutorialPreference()) {
                    showIntroductoryOverlay();
                }
            }

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                if (!Utils.getChromecastTutorialPreference()) {
                    showIntroductoryOverlay();
                }
            }
        };

        FeedAdapter adapter = (FeedAdapter) mFeedList.getAdapter();
        if (adapter != null) {
            adapter.updateMediaCast(mCastManager);
        }
    }

    /**
     * Feed loading never waits on settings success: both callbacks go on to loadContent. On
     * success, mFeedMessages is replaced by the displayable messages.
     */
    private void checkSettings() {
        CommonClient.getInstance().getSettings().enqueue(new TargaryanCallback<BaseModel<SettingsModel>>() {
            @Override
            public void onSuccess(BaseModel<SettingsModel> data) {

                if (data != null && data.getData() != null) {

                    ArrayList<FeedMessageModel> messages = data.getData().getFeedMessages();
                    // Cleared even when the response has no messages, so earlier messages
                    // disappear then.
                    mFeedMessages.clear();

                    if (messages != null && !messages.isEmpty()) {
                        for (FeedMessageModel model : messages) {
                            if (model.shouldDisplayMessage()) {
                                mFeedMessages.add(model);
                            }
                        }
                    }
                }

                loadContent();
            }

            @Override
            public void onFailure(ResponseError error) {
                loadContent();
            }
        });
    }

    /**
     * setContent must run before prepareToolbar, because building the menu uses the cast manager
     * that setupChromecast sets.
     */
    private void loadContent() {
        setContent();
        prepareToolbar(getToolbar());
    }

    /**
     * Rebuilds the filter rows from mFeedFilterList after applying the saved choices. Each row
     * toggles its type's selected flag, but turning off the last selected type is refused, so one
     * type always stays selected: with A and B selected, tapping A deselects it, and tapping B
     * afterwards finds no other selected type and does nothing.
     */
    private void inflateViewsToBottomSheet() {
        mBottomSheetList.removeAllViews();

        if (!isDetached() && mFeedFilterList != null && mFeedFilterList.size() != 0) {
            setBottomSheetItemSelected();

            // Iterates a copy of the list, but the FeedType objects themselves are shared, so each
            // toggle changes the entry in mFeedFilterList that saving later reads.
            List<FeedType> cloneList = new ArrayList<>(mFeedFilterList);
            for (FeedType type : cloneList) {
                View view = getLayoutInflater().inflate(R.layout.feed_filter_option_item, mBottomSheetList, false);
                TextView label = view.findViewById(R.id.feed_filter_option_item_name);
                label.setText(type.getName());
                view.setSelected(type.isSelected());
                view.setOnClickListener((v) -> {
                    if (type.isSelected()) {
                        int selectedItems = 0;
                        for (FeedType filterType : mFeedFilterList) {
                            if (filterType.isSelected() && filterType.getId() != type.getId()) {
                                selectedItems++;
                            }
                        }
                        if (selectedItems == 0) {
                            return;
                        }
                    }
                    type.setSelected(!type.isSelected());
                    v.setSelected(type.isSelected());
                });
                mBottomSheetList.addView(view);
            }
            showBottomSheetDataView();
            // measure(0, 0) passes unspecified specs, so the measured height is the sheet's full
            // content height, which becomes the peek height.
            mBottomSheetRoot.measure(0, 0);
            mBottomSheet.setPeekSheetTranslation(mBottomSheetRoot.getMeasuredHeight());
            if (mBottomSheet.getSheetView() != null) {
                mBottomSheet.peekSheet();
            }
        }
    }

    /**
     * With no saved choices (null), every type is selected. Otherwise each saved id marks its
     * matching type as selected; this never clears a flag, and an empty saved array changes
     * nothing.
     */
    private void setBottomSheetItemSelected() {
        int[] itemsId = FeedUtils.getSavedFilterChoices();
        boolean hasChoicesSet = itemsId != null;
        if (!hasChoicesSet) {
            for (FeedType type : mFeedFilterList) {
                type.setSelected(true);
            }
        } else {
            if (itemsId.length > 0) {
                for (int item : itemsId) {
                    for (FeedType filterType : mFeedFilterList) {
                        if (filterType.getId() == item) {
                            filterType.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the filter sheet is dismissed; does nothing before the filter types have been
     * fetched.
     */
    private void saveBottomSheetItemSelected() {
        if (mFeedFilterList == null) {
            return;
        }
        // The feed is reloaded only when saving reports that the choices changed.
        boolean haveChoicesChanged = FeedUtils.setSavedFilterChoices(mFeedFilterList, false);

        if (haveChoicesChanged) {
            loadFeedList();
        }
    }

    private OnSheetDismissedListener onSheetDismissedListener = (bottomSheet) -> {
        saveBottomSheetItemSelected();
    };

    /**
     * Fetches the filter types if none are loaded; until they arrive the sheet shows its loading
     * view. The dismiss listener is removed before being added so repeated openings do not stack
     * copies of it.
     */
    private void showFeedFilterSheet() {
        if (mFeedFilterList == null || mFeedFilterList.isEmpty()) {
            fetchFilterItems();
        }

        mBottomSheet.removeOnSheetDismissedListener(onSheetDismissedListener);
        mBottomSheet.addOnSheetDismissedListener(onSheetDismissedListener);
        mBottomSheet.showWithSheetView(mBottomSheetRoot);

        //allow hardware back button when focus is in bottomsheet.
        mBottomSheet.setFocusableInTouchMode(true);
        mBottomSheet.requestFocus();
        // ACTION_DOWN is passed on and back is handled on key up. The first back press closes the
        // cast tutorial overlay if one is up, recording it as seen; otherwise it dismisses the
        // sheet.
        mBottomSheet.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The key listener removes itself on the first back release, so later presses are
                // not caught here until the sheet is opened again.
                mBottomSheet.setOnKeyListener(null);

                if (mIntroductoryOverlay != null) {
                    mIntroductoryOverlay.remove();
                    mIntroductoryOverlay = null;
                    Utils.saveChromecastTutorialPreference();
                    return true;
                }

                if (mBottomSheet.isSheetShowing()) {
                    mBottomSheet.dismissSheet();
                    return true;
                }
            }
            return false;
        });

    }

    /**
     * The guard flag keeps setContent and shouldUpdateOnGoingGame from firing overlapping header
     * requests. A failure switches to the network error screen even if the feed itself loaded.
     */
    private void fetchFeedHeader() {
        if (isFeedMatchHeaderRequestRunning) {
            return;
        }

        isFeedMatchHeaderRequestRunning = true;

        FeedClient.getInstance().getFeedMatchesHeader(
                "1",
                "place,sport_class,tickets_available,sponsor,sponsor_url",
                "5")
                .enqueue(new TargaryanCallback<BaseModel<List<Fixture>>>() {

                    @Override
                    public void onSuccess(BaseModel<List<Fixture>> data) {
                        isFeedMatchHeaderRequestRunning = false;
                        updateMatchHeaderItem(setFixturesActionType(data.getData()));
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        isFeedMatchHeaderRequestRunning = false;
                        showNetworkError();
                    }
                });
    }

    /**
     * Sets each fixture's action type in place and returns the same list; the list must not be
     * null.
     */
    private List<Fixture> setFixturesActionType(List<Fixture> fixtures) {
        for (Fixture fixture : fixtures) {
            fixture.setActionType();
        }
        return fixtures;
    }

    /**
     * Full feed load with neither a first nor a last id. Without a session the token is null and
     * the feed is requested anonymously. On Android 7.1 and later, with a token, the membership
     * app shortcut is refreshed as well.
     */
    private void fetchFeed() {
        LoginResponseModel sessionData = UserUtils.getSessionData();
        String accessToken = (sessionData != null) ? sessionData.getAccessToken() : null;
        String filters = FeedUtils.getRawSavedFilterChoices();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && !TextUtils.isEmpty(accessToken)) {
            UserModel userModel = UserUtils.getLoggedUser();
            if (userModel != null) {
                ShortcutUtils.setShortcutForMembership(getContext(), userModel.getMembership());
            }
        }

        FeedClient.getInstance().getFeed(
                accessToken,
                null,
                null,
                filters,
                initialRequestDate,
                "media,competition,top_level,tickets_available,sponsor,sponsor_url",
                "items,ranking_rules")
                .enqueue(new TargaryanCallback<FeedBaseModel<List<FeedItem>>>() {

                    @Override
                    public void onSuccess(FeedBaseModel<List<FeedItem>> data) {
                        // The list is built before the new request date is stored, so the date
                        // from this response applies to later requests only.
                        setupFeedList(data.getData());
                        if (data.getMeta() != null) {
                            initialRequestDate = data.getMeta().getRequestDate();
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        // On an unauthorized response while a user is stored, the stored user is
                        // removed and the full load is repeated.
                        if (error.isUnauthorized() && UserUtils.isLoggedIn()) {
                            UserUtils.removeUserFromPreferences();
                            fetchFeed();
                        } else if (error.isNetworkError()) {
                            showNetworkError();
                        } else {
                            showGenericError();
                        }
                    }
                });
    }

    /**
     * Each tick fetches newer items and schedules the next one, so refreshes run about every
     * TIME_TO_REFRESH plus up to 9999 ms.
     */
    private void checkHasNewItems() {
        fetchNewContent();
        handler.sendEmptyMessageDelayed(0, Globals.TIME_TO_REFRESH + randomNumber());
    }

    /**
     * Asks for items newer than the adapter's first id. With no first id, for example an empty
     * list, no request is made.
     */
    private void fetchNewContent() {
        LoginResponseModel sessionData = UserUtils.getSessionData();
        String accessToken = (sessionData != null) ? sessionData.getAccessToken() : null;
        String filters = FeedUtils.getRawSavedFilterChoices();

        String firstId = mFeedList.getAdapter() != null ? ((FeedAdapter) mFeedList.getAdapter()).getFirstId() : null;

        if (TextUtils.isEmpty(firstId)) {
            return;
        }

        FeedClient.getInstance().getFeed(
                accessToken,
                firstId,
                null,
                filters,
                initialRequestDate,
                "media,competition,top_level,tickets_available,sponsor,sponsor_url",
                "items,ranking_rules")
                .enqueue(new TargaryanCallback<FeedBaseModel<List<FeedItem>>>() {

                    @Override
                    public void onSuccess(FeedBaseModel<List<FeedItem>> data) {
                        mSwipe.setRefreshing(false);
                        ArrayList<FeedItem> items = new ArrayList<>(data.getData());

                        // An empty answer leaves the list as it is.
                        if (items.size() == 0) {
                            return;
                        }

                        for (FeedItem item : items) {
                            item.convertSource();
                            if (item.getId() != null && !item.getId().isEmpty()
                                    && feedItemSharedPreferencesManager != null) {
                                item.setLiked(feedItemSharedPreferencesManager.isItemLiked(item.getId()));
                            }

                            validatePollVote(item);
                        }

                        FeedAdapter feedAdapter = (FeedAdapter) mFeedList.getAdapter();

                        if (data.getMeta() != null) {
                            initialRequestDate = data.getMeta().getRequestDate();
                            // When the meta asks for a reset, the whole list is replaced through
                            // setupFeedList instead of prepending.
                            if (data.getMeta().isResetActivities()) {
                                setupFeedList(items);
                            } else {
                                feedAdapter.addAllToTop(items);
                            }
                        } else {
                            feedAdapter.addAllToTop(items);
                        }

                        if (mFeedList.getLayoutManager() != null
                                && ((LinearLayoutManager) mFeedList.getLayoutManager()).findFirstVisibleItemPosition() > 1) {
                            showTopBtn(TOP_BTN_MORE_ITEMS);
                        } else {
                            mFeedList.scrollToPosition(0);
                        }
                    }

                    // Other errors of a background refresh are ignored; only an unauthorized
                    // answer clears the user and reloads the whole feed.
                    @Override
                    public void onFailure(ResponseError error) {
                        mSwipe.setRefreshing(false);
                        if (error.isUnauthorized()) {
                            UserUtils.removeUserFromPreferences();
                            fetchFeed();
                        }
                    }
                });
    }

    /**
     * With the header loaded, a fixture inside its live window has its details refreshed;
     * otherwise the app shortcut points at the next game. Without a header, the header is fetched
     * instead.
     */
    private void shouldUpdateOnGoingGame() {
        if (hasMatchHeader()) {
            String onGoingGameId = getOnGoingGameId();
            if (!TextUtils.isEmpty(onGoingGameId)) {
                updateOnGoingGame(onGoingGameId);
                return;
            }
            ShortcutUtils.setShortcutForOnGoingGame(getContext(), getNextGame());
        } else {
            fetchFeedHeader();
        }
    }

    /**
     * Fetches full details of the ongoing match. It returns without changes once the fragment is
     * no longer resumed or the header is empty; otherwise the header entry with the same id is
     * replaced in both the pager and mMatchHeader, and the ongoing-game shortcut is set to that
     * entry.
     */
    private void updateOnGoingGame(String onGoingGameId) {
        FeedClient.getInstance().getMatch(onGoingGameId, "away_coach,broadcaster,home_coach,place,players,referees,sport_class,tickets_available,type,sponsor,sponsor_url")
                .enqueue(new TargaryanCallback<BaseModel<Fixture>>() {
                    @Override
                    public void onSuccess(BaseModel<Fixture> data) {
                        if (getContext() == null) {
                            return;
                        }
                        ShortcutUtils.setShortcutForOnGoingGame(getContext(), null);
                        if (!isResumed() || !hasMatchHeader()) {
                            return;
                        }

                        Fixture currentFixture = data.getData();

                        for (final Fixture fixture : mMatchHeader) {
                            boolean hasSameId = TextUtils.equals(fixture.getId(), currentFixture.getId());
                            if (hasSameId) {
                                int fixturePosition = mMatchHeader.indexOf(fixture);

                                currentFixture.setActionType();
                                matchesHeader.updateMatch(fixturePosition, currentFixture);
                                mMatchHeader.set(fixturePosition, currentFixture);
                                ShortcutUtils.setShortcutForOnGoingGame(getContext(), fixture);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {

                    }
                });
    }

    /**
     * Scroll listeners are cleared so endless scroll cannot load more while the list reloads;
     * setupFeedList adds them back and enables swipe again.
     */
    private void loadFeedList() {
        mFeedList.clearOnScrollListeners();
        //disable swipe while the request runs
        mSwipe.setEnabled(false);
        fetchFeed();
    }

    /**
     * Likes are only stored when a per-user preferences manager exists; poll answers go through
     * submitPollAnswer.
     */
    private FeedAdapter.OnItemClickListener getItemClickListener() {
        return new FeedAdapter.OnItemClickListener() {
            @Override
            public void saveLike(String itemId) {
                if (itemId != null && !itemId.isEmpty() && feedItemSharedPreferencesManager != null) {
                    feedItemSharedPreferencesManager.saveLike(itemId);
                }
            }

            @Override
            public void submitAnswer(String pollId, String answerId) {
                submitPollAnswer(pollId, answerId);
            }
        };
    }

    /**
     * Central place where loaded items become the list. A null or empty result shows the generic
     * error screen. Each item is converted and marked with the stored like and poll vote, then the
     * session, messages, user and items are pushed to the adapter.
     */
    private void setupFeedList(List<FeedItem> data) {
        handler.removeCallbacks(null);
        handler.removeMessages(0);
        if (data == null || data.size() == 0) {
            showGenericError();
            return;
        }

        for (FeedItem item : data) {
            item.convertSource();
            if (item.getId() != null && !item.getId().isEmpty() && feedItemSharedPreferencesManager != null) {
                item.setLiked(feedItemSharedPreferencesManager.isItemLiked(item.getId()));
            }

            validatePollVote(item);
        }

        FeedAdapter feedAdapter = (FeedAdapter) mFeedList.getAdapter();
        if (feedAdapter != null) {
            feedAdapter.setUserLoggedIn(mHasSession);
            feedAdapter.setFeedMessages(mFeedMessages);
            feedAdapter.setUser(UserUtils.getLoggedUser());
            feedAdapter.updateItemList(data);
        }

        // Clearing first keeps repeated setups from stacking listeners; it also drops the
        // elevation listener, which the next line adds back.
        mFeedList.clearOnScrollListeners();
        addElevationListener(mFeedList);
        mFeedList.addOnScrollListener(new FeedEndlessScrollListener((LinearLayoutManager) mFeedList.getLayoutManager(), feedAdapter) {
            @Override
            public void onLoadMore() {
                loadMoreItemsFromBottom();
            }
        });

        mFeedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At position 0 the top button hides and the stream starts; past it, while a
                // stream is live, the stream stops and the button offers a way back to it. With no
                // live stream, scrolling away does nothing here.
                int pos = ((LinearLayoutManager) mFeedList.getLayoutManager()).findFirstVisibleItemPosition();

                if (pos == 0) {
                    hideTopBtn(false);
                    startVideoPlayer();
                } else if (isStreamAvailable()) {

                    if (mFeedList.getAdapter() != null && pos >= 1) {
                        stopVideoPlayer();
                        showTopBtn(TOP_BTN_LIVE_STREAM);
                    }
                }
            }
        });

        updateMatchHeaderItem(mMatchHeader);
        updateStreamMediaItem();
        showListContent();

        // The refresh timer starts only while resumed; otherwise onResume schedules it.
        if (isResumed()) {
            handler.sendEmptyMessageDelayed(0, Globals.TIME_TO_REFRESH + randomNumber());
        }
        mSwipe.setEnabled(true);
    }

    /**
     * Only poll items are touched: the user's stored answer for the poll's uuid is set as its
     * submission, so an earlier vote stays visible after a reload.
     */
    private void validatePollVote(FeedItem item) {
        Object sourceConverted = item.getSourceConverted();

        if (!(sourceConverted instanceof FeedItemPoll)) {
            return;
        }

        if (feedItemSharedPreferencesManager != null) {
            FeedItemPoll feedItemPoll = (FeedItemPoll) sourceConverted;
            feedItemPoll.setSubmission(feedItemSharedPreferencesManager.getPollVote(feedItemPoll.getUuid()));
        }
    }

    /**
     * Searches only the direct children of the row. A null view, a non-ViewGroup or a PlayerView
     * nested deeper all give null.
     */
    private PlayerView getPlayerViewFromItem(View child) {
        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            int childCount = viewGroup.getChildCount();

            for (int x = 0; x < childCount; x++) {
                if (viewGroup.getChildAt(x) instanceof PlayerView) {
                    return (PlayerView) viewGroup.getChildAt(x);
                }
            }
        }

        return null;
    }

    /**
     * Needs both a PlayerView and a known stream. It prepares the HLS url of the stream media only
     * when the player is not READY, so a stream already playing is not restarted.
     */
    private void playVideo(PlayerView playerView) {
        if (playerView == null || mStreamMedia == null) {
            return;
        }

        if (mVideoPlayer == null) {
            mVideoPlayer = initExoPlayer(playerView.getContext());
        }

        if (mVideoPlayer != null && mVideoPlayer.getPlaybackState() != Player.STATE_READY) {

            playerView.setPlayer(mVideoPlayer);

            MediaSource mediaSource = getMediaSource(playerView.getContext(), mStreamMedia.getMedia().getUrl());
            mVideoPlayer.prepare(mediaSource);
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * A released player cannot be reused, hence the null. Clearing the stream media keeps
     * playVideo from starting until Firebase delivers state again.
     */
    private void resetVideoView() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mStreamMedia = null;
    }

    private boolean isStreamAvailable() {
        return mStreamMedia != null && mStreamMedia.getOnline() == 1;
    }

    /**
     * Returns null for a null context, which playVideo checks. Adaptive track selection lets the
     * player switch between stream variants.
     */
    private SimpleExoPlayer initExoPlayer(Context context) {
        if (context == null) {
            return null;
        }

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);

        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }

    private MediaSource getMediaSource(Context playerContext, String url) {
        // User agent built from the app name, 8000 ms connect and read timeouts, and redirects
        // across http and https allowed.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(playerContext, playerContext.getString(R.string.app_name)), null, 8000, 8000, true);

        Uri uri = Uri.parse(url);

        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Called on every scroll step while the top row is first; the running flag makes later calls
     * return at once.
     */
    private void startVideoPlayer() {

        if (isVideoRunning) {
            return;
        }

        if (mFeedList.getAdapter() != null && isStreamAvailable()) {
            if (mVideoPlayer != null && mVideoPlayer.getPlaybackState() != Player.STATE_READY) {
                mVideoPlayer.setPlayWhenReady(true);
                isVideoStopped = false;
                isVideoRunning = true;
            }
        }
    }

    /**
     * Stops with reset only if the player is actually playing; the flags then make later scroll
     * steps return at once until startVideoPlayer runs again.
     */
    private void stopVideoPlayer() {

        if (isVideoStopped) {
            return;
        }

        if (isPlayerRunning()) {
            mVideoPlayer.stop(true);
            isVideoRunning = false;
            isVideoStopped = true;
        }
    }

    /**
     * Running means playback was requested and the player is READY; buffering or idle counts as
     * not running.
     */
    private boolean isPlayerRunning() {
        return mVideoPlayer != null && mVideoPlayer.getPlayWhenReady() && mVideoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Shows or collapses the header depending on whether there are fixtures. A null or empty list
     * only collapses it and leaves mMatchHeader unchanged; otherwise the fixtures fill the pager,
     * the list scrolls to the top and the next-game shortcut is updated.
     */
    private void updateMatchHeaderItem(List<Fixture> fixtures) {
        boolean hasMatches = fixtures != null && !fixtures.isEmpty();
        setHeaderVisible(hasMatches);

        if (mFeedList != null && hasMatches) {
            mMatchHeader = new ArrayList<>(fixtures);
            setMatchHeaderContent(fixtures);
            mFeedList.smoothScrollToPosition(0);

            Context context = getContext();
            if (context != null) {
                ShortcutUtils.setShortcutForOnGoingGame(context, getNextGame());
            }
        }
    }

    private boolean hasMatchHeader() {
        return mMatchHeader != null && !mMatchHeader.isEmpty();
    }

    /**
     * Keeps the existing list object when it has entries and refills it; the pager and its
     * indicator are then rebuilt from it.
     */
    private void setMatchHeaderContent(List<Fixture> fixtures) {
        if (hasMatchHeader()) {
            mMatchHeader.clear();
            mMatchHeader.addAll(fixtures);
        } else {
            mMatchHeader = new ArrayList<>(fixtures);
        }
        matchesHeader.init(mMatchHeader, false);
        matchesIndicator.setViewPager(matchesHeader);
    }

    /**
     * The live window runs from 5 minutes before kickoff to 3 hours after it. Fixtures without a
     * date or whose getHasHour() is not 1 are skipped. For a kickoff at 20:00, the window is 19:55
     * to 23:00, so at 21:30 that fixture's id is returned; with no match the result is an empty
     * string.
     */
    private String getOnGoingGameId() {
        long currentTime = System.currentTimeMillis();
        //match 5min tolerance
        long earlyStartTime = 5 * 60 * 1000;
        //match 3hr duration
        long matchDuration = 3 * 60 * 60 * 1000;

        for (Fixture fixture : mMatchHeader) {
            long kickOffTime = 0;
            if (!TextUtils.isEmpty(fixture.getDate())) {
                kickOffTime = fixture.getConvertedDate().getTime();
            }

            if (kickOffTime == 0 || fixture.getHasHour() != 1) {
                continue;
            }

            if (currentTime > (kickOffTime - earlyStartTime)
                    && currentTime < (kickOffTime + matchDuration)) {
                return fixture.getId();
            }
        }
        return "";
    }

    /**
     * Picks the first fixture in list order whose converted date plus GAME_TIME_MS is still in the
     * future. With three fixtures where only the first has ended, the loop stops at i = 2 and
     * index 1 is returned. If none qualifies, i ends at the list size and the last fixture is
     * returned; an empty list gives null.
     */
    private Fixture getNextGame() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        int i = 0;
        for (Fixture fixture : mMatchHeader) {
            i++;
            if (currentTime < (fixture.getConvertedDate().getTime() + Globals.GAME_TIME_MS)) {
                break;
            }
        }
        if (--i < 0) {
            return null;
        }
        return mMatchHeader.get(i);
    }

    /**
     * If the adapter has a stream row, a null or offline (online 0) stream removes it, releases
     * the player and hides the button, while any other value updates it. Without a stream row, one
     * is added only when online is 1.
     */
    private void updateStreamMediaItem() {

        if (mFeedList == null || mFeedList.getAdapter() == null) {
            return;
        }

        FeedAdapter feedAdapter = (FeedAdapter) mFeedList.getAdapter();

        if (feedAdapter.hasStreamItem()) {
            if (mStreamMedia == null || mStreamMedia.getOnline() == 0) {
                resetVideoView();
                hideTopBtn(false);
                feedAdapter.setStreamMediaItem(null, null);
            } else {
                setupStreamMediaItemLayout(feedAdapter);
            }
        } else {
            if (mStreamMedia != null && mStreamMedia.getOnline() == 1) {
                feedAdapter.setStreamMediaItem(mStreamMedia, mVideoPlayer);
            }
        }
    }

    /**
     * When there is no layout manager, the stream row is not the first visible one, or nothing is
     * visible, the adapter is updated normally. Otherwise the visible top row is updated in place
     * and its viewer count written directly: a count below STREAMING_MIN_VIEWERS hides the label,
     * and the threshold value or more shows it.
     */
    private void setupStreamMediaItemLayout(FeedAdapter feedAdapter) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mFeedList.getLayoutManager();

        if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() > 0 || layoutManager.findLastVisibleItemPosition() < 0) {
            feedAdapter.setStreamMediaItem(mStreamMedia, mVideoPlayer);
            return;
        }

        View streamItem = layoutManager.getChildAt(0);

        if (streamItem != null && streamItem.findViewById(R.id.feed_item_stream_viewers) != null) {

            feedAdapter.setStreamMediaItem(mStreamMedia, mVideoPlayer, false);

            if (mStreamMedia.getViewers() < Globals.STREAMING_MIN_VIEWERS) {
                streamItem.findViewById(R.id.feed_item_stream_viewers).setVisibility(View.GONE);
            } else {
                streamItem.findViewById(R.id.feed_item_stream_viewers).setVisibility(View.VISIBLE);
                ((TextView) streamItem.findViewById(R.id.feed_item_stream_viewers)).setText(String.valueOf(mStreamMedia.getViewers()));
            }
        } else {
            feedAdapter.setStreamMediaItem(mStreamMedia, mVideoPlayer);
        }
    }

    /**
     * Loads items older than the adapter's last id and appends them, unless the meta asks for a
     * reset, in which case the whole list is replaced. Only an unauthorized failure acts: it
     * clears the user and reloads.
     */
    private void loadMoreItemsFromBottom() {
        LoginResponseModel sessionData = UserUtils.getSessionData();
        String accessToken = (sessionData != null) ? sessionData.getAccessToken() : null;
        String filters = FeedUtils.getRawSavedFilterChoices();
        String lastId = ((FeedAdapter) mFeedList.getAdapter()).getLastId();

        FeedClient.getInstance().getFeed(
                accessToken,
                null,
                lastId,
                filters,
                initialRequestDate,
                "media,competition,top_level,tickets_available,sponsor,sponsor_url",
                "items,ranking_rules")
                .enqueue(new TargaryanCallback<FeedBaseModel<List<FeedItem>>>() {

                    @Override
                    public void onSuccess(FeedBaseModel<List<FeedItem>> data) {
                        ArrayList<FeedItem> items = new ArrayList<>(data.getData());
                        for (FeedItem item : items) {
                            item.convertSource();
                            if (item.getId() != null && !item.getId().isEmpty() && feedItemSharedPreferencesManager != null) {
                                item.setLiked(feedItemSharedPreferencesManager.isItemLiked(item.getId()));
                            }

                            validatePollVote(item);
                        }

                        if (data.getMeta() != null) {
                            initialRequestDate = data.getMeta().getRequestDate();
                            if (data.getMeta().isResetActivities()) {
                                setupFeedList(items);
                            } else {
                                ((FeedAdapter) mFeedList.getAdapter()).addAll(items);
                            }
                        } else {
                            ((FeedAdapter) mFeedList.getAdapter()).addAll(items);
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (error.isUnauthorized()) {
                            UserUtils.removeUserFromPreferences();
                            fetchFeed();
                        }
                    }
                });
    }

    /**
     * Child 0 of the sheet flipper is its loading view and child 1 is the data view.
     */
    private void showBottomSheetLoadingView() {
        if (mBottomSheetViewFlipper != null && mBottomSheetLoading != null) {
            mBottomSheetViewFlipper.setDisplayedChild(0);
            ((AnimationDrawable) mBottomSheetLoading.getBackground()).start();
        }
    }

    private void showBottomSheetDataView() {
        if (mBottomSheetViewFlipper != null && mBottomSheetLoading != null) {
            mBottomSheetViewFlipper.setDisplayedChild(1);
            ((AnimationDrawable) mBottomSheetLoading.getBackground()).stop();
        }
    }

    /**
     * On the very first download, all fetched types are saved as the choices and marked as
     * downloaded, so later fetches keep the user's choices. On failure the sheet stays on its
     * loading view.
     */
    private void fetchFilterItems() {
        showBottomSheetLoadingView();

        FeedClient.getInstance().getFeedTypes()
                .enqueue(new TargaryanCallback<BaseModel<List<FeedType>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<FeedType>> data) {
                        mFeedFilterList = new ArrayList<>(data.getData());
                        if (!FeedUtils.areFilterChoicesDownloaded()) {
                            FeedUtils.setSavedFilterChoices(mFeedFilterList, true);
                            FeedUtils.saveFilterChoicesDownloaded();
                        }
                        inflateViewsToBottomSheet();
                    }

                    @Override
                    public void onFailure(ResponseError error) {

                    }
                });
    }

    private View.OnClickListener showNewItemsListener = view -> {
        hideTopBtn(true);
    };

    /**
     * Styles the button for new items or for the live stream and makes it visible. When its layout
     * bottom is beyond its height plus one divider height, it returns without animating: with
     * height 40 and divider 8, a bottom of 48 animates and 60 does not. Otherwise it slides back
     * to translation 0 over 100 ms while the flag blocks other calls.
     */
    private void showTopBtn(int index) {

        if (isTopBtnAnimationRunning) {
            return;
        }

        int bgResId = index == TOP_BTN_MORE_ITEMS ? R.drawable.fixtures_floating_btn_bottom : R.drawable.shape_orange_solid_rounded_rectangle;
        int textResId = index == TOP_BTN_MORE_ITEMS ? R.string.feed_list_goto_top_text : R.string.live_stream_goto_top_text;

        topBtn.setBackgroundResource(bgResId);
        topBtn.setText(getString(textResId));

        if (topBtn.getVisibility() == View.GONE) {
            topBtn.setVisibility(View.VISIBLE);
        }

        int topBtnHeight = topBtn.getHeight();
        int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.feed_list_divider_height);

        if (topBtn.getBottom() > topBtnHeight + dividerHeight) {
            return;
        }

        isTopBtnAnimationRunning = true;
        topBtn.animate()
                .translationY(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isTopBtnAnimationRunning = false;
                    }
                });

    }

    /**
     * Slides the button up by its own bottom, enough to move it above its parent's top, then sets
     * it to GONE and, if asked, scrolls to the top.
     */
    private void hideTopBtn(boolean shouldScrollUp) {
        if (topBtn.getVisibility() != View.GONE) {
            // The flag is cleared here because setListener replaces the show animation's listener,
            // which therefore might never clear it.
            isTopBtnAnimationRunning = false;
            int distanceToMove = -(topBtn.getBottom());
            topBtn.animate()
                    .translationY(distanceToMove)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topBtn.setVisibility(View.GONE);
                            if (shouldScrollUp) {
                                reselected();
                            }
                        }
                    });
        }
    }

    private void setDefaultTopBtnVisibility() {
        if (topBtn.getVisibility() == View.VISIBLE) {
            topBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread. AUTH_REFRESH reloads content into the current adapter, while
     * REFRESH_FEED first syncs the cached user and preferences manager, then builds a new adapter
     * through refreshContent.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        mHasSession = UserUtils.isLoggedIn();

        if (event.eventId == MessageEvent.AUTH_REFRESH) {
            showLoadingView();
            setDefaultTopBtnVisibility();
            setContent();
        } else if (event.eventId == MessageEvent.REFRESH_FEED) {
            if (mHasSession) {
                UserModel loggedUser = UserUtils.getLoggedUser();
                if (loggedUser != null
                        && (mUser == null
                        || !loggedUser.getId().equals(mUser.getId()))) {
                    mUser = loggedUser;
                    feedItemSharedPreferencesManager = FeedItemSharedPreferencesManager.getInstance(getContext(), mUser.getId());
                }
            } else {
                mUser = null;
                feedItemSharedPreferencesManager = null;
            }
            setDefaultTopBtnVisibility();
            refreshContent();
        }
    }

    /**
     * Math.random() is in [0, 1), so the delay spread added to each refresh is 0 to 9999 ms.
     */
    private int randomNumber() {
        return (int) (Math.random() * 10000.0);
    }

    /**
     * Any existing overlay is removed first. Only while resumed, it waits one second and then
     * shows the overlay if the cast button is visible. The tutorial preference is saved both when
     * shown and when dismissed, so callers that check it show the overlay only once.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if (isResumed()) {
            new Handler().postDelayed(() -> {
                if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            getActivity(), mediaRouteMenuItem)
                            .setTitleText(getString(R.string.chromecast_explanation))
                            .setOverlayColor(R.color.colorPrimary)
                            .setOnOverlayDismissedListener(
                                    () -> {
                                        mIntroductoryOverlay = null;
                                        Utils.saveChromecastTutorialPreference();
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                    Utils.saveChromecastTutorialPreference();
                }
            }, 1000);
        }
    }

    /**
     * Requires a session with an access token; otherwise the answer is dropped. On success the
     * vote is stored locally and the returned statistics update the poll row; a failure shows an
     * error dialog.
     */
    private void submitPollAnswer(String pollId, String answerId) {
        LoginResponseModel sessionData = UserUtils.getSessionData();

        if (sessionData == null || TextUtils.isEmpty(sessionData.getAccessToken())) {
            return;
        }

        FeedClient.getInstance().answerPoll(pollId, sessionData.getAccessToken(), answerId)
                .enqueue(new TargaryanCallback<BaseModel<PollStatistics>>() {
                    @Override
                    public void onSuccess(BaseModel<PollStatistics> data) {
                        if (feedItemSharedPreferencesManager != null) {
                            feedItemSharedPreferencesManager.savePollVote(pollId, answerId);
                        }
                        refreshPollItemAnswers(pollId, answerId, data.getData());
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        showPopupWithErrorMessage(error);
                    }
                });
    }

    /**
     * Missing statistics, a missing adapter or an empty answer list leave the poll row as it is.
     */
    private void refreshPollItemAnswers(String pollId, String submittedAnswerId, PollStatistics pollStatistics) {
        FeedAdapter feedAdapter = (FeedAdapter) mFeedList.getAdapter();

        if (pollStatistics == null || feedAdapter == null) {
            return;
        }

        ArrayList<PollAnswerStatistics> answers = pollStatistics.getAnswers();

        if (answers == null || answers.isEmpty()) {
            return;
        }

        feedAdapter.setAnswers(pollId, submittedAnswerId, answers);
    }

    private void showPopupWithErrorMessage(ResponseError error) {
        if (getContext() == null) {
            return;
        }

        String message = getErrorMessage(getContext(), error);

        TargaryenDialog.showCommonDialog(getContext(), getString(R.string.app_name).toUpperCase(Locale.getDefault()), message, getString(R.string.app_ok), null);
    }

    /**
     * Message priority: the network error text for network failures, then the server's own message
     * if it has one, else the generic poll-submit error.
     */
    private String getErrorMessage(Context context, ResponseError responseError) {
        String message = context.getString(R.string.feed_item_tag_poll_submit_answer_generic_error);
        ErrorModel error = responseError.getError();
        if (responseError.isNetworkError()) {
            message = context.getString(R.string.error_network);
        } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        }
        return message;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_feed;
    }
}
