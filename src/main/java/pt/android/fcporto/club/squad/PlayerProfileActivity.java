/*
 * Shows one player at a time from a team's squad in two pagers that stay in step: a faces pager at
 * the top and a details pager of profile fragments below. Players come either from intent extras
 * (a list plus the clicked index) or, for deep links and bare player ids, from a ClubClient
 * request whose result is sorted by position id and then shirt number. A ViewFlipper switches
 * between loading, error, empty and content states, and the error layouts retry the same request.
 * Each selected details page updates the header texts, records an app-indexing bookmark and sends
 * an analytics screen view. Favourite changes reported by the fragments are collected and posted
 * on the EventBus when the activity is destroyed.
 */
package pt.android.fcporto.club.squad;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.squad.adapters.PlayerProfilePagerAdapter;
import pt.android.fcporto.club.squad.adapters.SquadFacesPagerAdapter;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Player;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.MessageEventFavs;
import pt.android.fcporto.utils.SquadFacesTransformer;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.views.SyncViewPager;
import pt.fenvenor.utils.TPSettingsUtils;

/**
 * Player Profile subactivity for general players information.
 */

public class PlayerProfileActivity extends SuperActivity implements SquadFacesPagerAdapter.OnFaceClickListener,
        View.OnClickListener, PlayerProfileFragment.OnPlayerFavoriteListener, SquadIndexingInterface {

    /**
     * Extra key for the players list received from the intent
     */
    public static final String BUNDLE_PLAYERS_DATA = "bundle_players_data";

    /**
     * Extra key for the clicked position on the RecyclerView
     */
    public static final String BUNDLE_CLICK_POSITION = "bundle_click_position";

    /**
     * Extra key for the player id, used when no players list is passed
     */
    public static final String BUNDLE_PLAYER_ID = "bundle_player_id";

    /**
     * Used as the offscreen page limit of both pagers, so two pages on each side of the current
     * one stay loaded.
     */
    private final static int PAGER_FACES_OFFSET_LIMIT_PAGES = 2;
    /**
     * Default read for BUNDLE_CLICK_POSITION; getting this value back means no usable position was
     * passed, and the player list is fetched instead.
     */
    private final static int NO_CLICKED_POSITION = -1;

    /**
     * Extra key for the team id; that id is used both for the players request and for the
     * app-indexing URL.
     */
    public static final String BUNDLE_PLAYER_TEAM_ID = "bundle_player_team_id";

    /**
     * Favourite state keyed by player id parsed as an int. It stays null until the first favourite
     * callback, and a null value means there is nothing to post on destroy.
     */
    private SparseBooleanArray mFavoritePlayers;

    // State helpers
    private boolean mIsLoggedIn;

    // Views
    private SyncViewPager mPagerFaces;
    /**
     * Its page listener is what drives the header, indexing and analytics updates; the faces pager
     * only follows it through the SyncViewPager link.
     */
    private SyncViewPager mPagerDetails;
    private TextView mPlayerName;
    private TextView mPlayerNameToolbar;
    private TextView mPlayerPosition;
    private View mLoading;
    private ViewFlipper mViewFlipper;
    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private AppBarLayout mAppbarLayout;

    // Fragments & Adapters
    private PlayerProfilePagerAdapter mPlayerProfilePagerAdapter;

    // Data
    private List<Player> mPlayersData;
    /**
     * Player requested by a deep link or by extras. It selects the start page after a fetch and is
     * the analytics label when no list is loaded.
     */
    private String mPlayerId;

    /**
     * Team whose players are fetched; it is also put into the indexing URL.
     */
    private String mTeamId;

    /**
     * Google client for app indexing
     */
    private GoogleApiClient mClient;


    /**
     * Only page selection is handled; scroll callbacks are deliberately empty.
     */
    private ViewPager.OnPageChangeListener mPagerDetailsPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The index is range-checked inside updatePlayerProfile, so a selection made before
            // data exists is ignored.
            updatePlayerProfile(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Fades the toolbar copy of the player name in once the collapsing toolbar's visible height
     * drops below twice its minimum height, and fades it out again above that threshold.
     */
    private AppBarLayout.OnOffsetChangedListener mAppbarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            int minHeightValue = ViewCompat.getMinimumHeight(mCollapsingToolbar) * 2;
            // Example: a minimum height of 56px gives 112, plus a 24px status bar on Lollipop or
            // later gives 136. A 400px toolbar scrolled by -280 shows 120px, which is below 136,
            // so the name fades in.
            int minHeight = isLollipopOrLater() ? minHeightValue + getStatusBarHeight() : minHeightValue;

            if ((mCollapsingToolbar.getHeight() + verticalOffset) < (minHeight)) {
                mPlayerNameToolbar.animate().alpha(1f).setDuration(200);
            } else {
                mPlayerNameToolbar.animate().alpha(0f).setDuration(200);
            }

        }
    };

    /**
     * While a finger moves over the collapsing toolbar, the details pager's parent is stopped from
     * intercepting the gesture; the block is lifted on up or cancel.
     */
    private View.OnTouchListener mCollapsingToolbarOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mPagerDetails.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mPagerDetails.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Every event is reported as handled, whatever its action.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile);

        // The client is only built here; it is connected in onStart and disconnected in onStop,
        // which is the window in which indexAction uses it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        mLoading = findViewById(R.id.loading);
        mViewFlipper = findViewById(R.id.viewSwitcher);
        mPagerFaces = findViewById(R.id.pagerFaces);
        mPagerDetails = findViewById(R.id.pagerDetails);
        mPlayerName = findViewById(R.id.playerName);
        mPlayerPosition = findViewById(R.id.playerPosition);
        mToolbar = findViewById(R.id.toolbar);
        mCollapsingToolbar = findViewById(R.id.collapsingToolbar);
        mAppbarLayout = findViewById(R.id.appbar);
        mPlayerNameToolbar = findViewById(R.id.playerNameToolbar);

        // These are local variables despite the field-style prefix; they are needed only to attach
        // the retry click handler.
        View mGenericErrorLayout = findViewById(R.id.error_layout_generic);
        View mErrorNetwork = findViewById(R.id.error_layout_network);

        // Interaction
        mGenericErrorLayout.setOnClickListener(this);
        // Both error layouts lead to the same retry in onClick.
        mErrorNetwork.setOnClickListener(this);

        // Needs mToolbar, so it must run after the findViewById calls above.
        prepareActionBar();

        // Forcing Text appearance settings on title
        mCollapsingToolbar.setExpandedTitleTextAppearance(R.style.AppBarTextStyle);
        mCollapsingToolbar.setCollapsedTitleTextAppearance(R.style.AppBarTextStyle);
        mCollapsingToolbar.setExpandedTitleColor(ColorUtils.getColor(this, android.R.color.transparent));
        mCollapsingToolbar.setCollapsedTitleTextColor(ColorUtils.getColor(this, R.color.white));
        mCollapsingToolbar.setContentScrimColor(ColorUtils.getColor(this, R.color.blue_dark));
        mCollapsingToolbar.setStatusBarScrimColor(ColorUtils.getColor(this, R.color.blue_dark));

        // The collapsing toolbar draws no title of its own; the name is shown by mPlayerName and
        // mPlayerNameToolbar instead.
        mCollapsingToolbar.setTitleEnabled(false);

        mCollapsingToolbar.setOnTouchListener(mCollapsingToolbarOnTouchListener);
        mAppbarLayout.addOnOffsetChangedListener(mAppbarOffsetChangedListener);


        // Starting Lollipop
        if (isLollipopOrLater()) {
            // add margin to viewpager (Player images)
            int paddingValue = mPagerFaces.getPaddingTop();
            // The cast requires the faces pager's parent to be a RelativeLayout. The top margin
            // becomes the pager's top padding plus the status bar height; for example, 16px plus
            // 24px gives 40px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPagerFaces.getLayoutParams();
            layoutParams.topMargin = paddingValue + getStatusBarHeight();
            mPagerFaces.setLayoutParams(layoutParams);
        }

        // Runs last, because binding data or showing the loader needs every view looked up above.
        checkEntryData(getIntent());
    }

    /**
     * Picks the data source: a deep link URI wins; otherwise extras are used, with a network fetch
     * whenever no list or no valid clicked position was passed.
     */
    private void checkEntryData(Intent data) {

        // Login state at entry, compared in onResume to detect a sign-in made while the activity
        // was in the background.
        mIsLoggedIn = UserUtils.isLoggedIn();

        // If from deep link
        Uri uri = data.getData();
        if (uri != null) {

            String scheme = uri.getScheme();
            String host = uri.getHost();
            List<String> params = uri.getPathSegments();

            if (scheme.equalsIgnoreCase("index")
                    && host.equalsIgnoreCase("squad")
                    && params.size() == 2) {
                mTeamId = params.get(0);
                mPlayerId = params.get(1);
            } else if (scheme.equalsIgnoreCase("fcporto")
                    && host.equalsIgnoreCase("9")
                    && params.size() == 1) {
                // The team comes from a query parameter and is null when that parameter is absent.
                mTeamId = uri.getQueryParameter("team");
                // Player id is the last path segment
                mPlayerId = uri.getLastPathSegment();
            } else {
                // Any other link closes the activity without loading anything.
                finish();
                return;
            }

            // A deep link never carries a list, so it always fetches the squad and then opens on
            // the requested player.
            fetchSquadPlayers(mPlayerId, mTeamId);

        } else {

            // Fetch bundle extras, if any
            Bundle extras = data.getExtras();
            mPlayersData = extras.getParcelableArrayList(BUNDLE_PLAYERS_DATA);
            mTeamId = extras.getString(BUNDLE_PLAYER_TEAM_ID);

            // Verify if data is null
            if ((mPlayersData == null) || (!extras.containsKey(BUNDLE_CLICK_POSITION))
                    || (extras.getInt(BUNDLE_CLICK_POSITION, NO_CLICKED_POSITION) == NO_CLICKED_POSITION)) {
                // If not, check for required players ID
                mPlayerId = extras.getString(BUNDLE_PLAYER_ID);
                // Reads the same key already read above, so the team id does not change on this
                // branch.
                mTeamId = extras.getString(BUNDLE_PLAYER_TEAM_ID);
                fetchSquadPlayers(mPlayerId, mTeamId);
            } else {
                // A full list and a valid index were passed, so the pagers are bound immediately
                // with no network request.
                bindDataToViews(mPlayersData, extras.getInt(BUNDLE_CLICK_POSITION, NO_CLICKED_POSITION));
                hideLoading();
            }
        }

    }

    /**
     * Disconnects the indexing client before the superclass stops, pairing with the connect in
     * onStart.
     */
    @Override
    protected void onStop() {
        mClient.disconnect();
        super.onStop();
    }

    /**
     * Connects the indexing client each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mClient.connect();
    }

    @Override
    public void indexAction(Player player) {

        // The full name is preferred, with the short name used when the full name is empty.
        String playerName = TextUtils.isEmpty(player.getFullName()) ? player.getShortName() : player.getFullName();

        Thing object = new Thing.Builder()
                .setType("http://schema.org/Person")
                .setName(playerName)
                .setDescription("#" + player.getNumber() + " - " + player.getPosition().getName())
                .setUrl(Uri.parse("android-app://pt.android.fcporto/index/squad/" + mTeamId + "/" + player.getId()))
                .put("name",
                        TextUtils.isEmpty(player.getFullName()) ? player.getShortName() : player
                                .getFullName())
                .put("description", player.getPosition().getName())
                .put("image", new Thing.Builder()
                        .setType("http://schema.org/ImageObject")
                        .put("representativeOfPage", "True")
                        .put("contentUrl", player.getProfile() != null ? player.getProfile()
                                .getImage() : "")
                        .build())
                .build();


        // The player is recorded as the object of a schema.org BookmarkAction.
        Action action = new Action.Builder("http://schema.org/BookmarkAction")
                .setObject(object)
                .build();

        // This starts and ends the bookmark action on every page change.
        AppIndex.AppIndexApi.start(mClient, action);
        AppIndex.AppIndexApi.end(mClient, action);

    }

    /**
     * Up navigation: when this activity is the root of its task there is no parent in the task to
     * return to, so it just finishes; otherwise it navigates to its declared parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isTaskRoot()) {
                    finish();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
            // Consumes the home event in both branches.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean loggedIn = UserUtils.isLoggedIn();
        // The favourite state is only refreshed when the user has logged in since the activity was
        // created, once: the sign-in is then remembered. A logout does not trigger a refresh.
        if (!mIsLoggedIn && loggedIn) {
            // Update if something changed
            if (mPlayerProfilePagerAdapter != null) {
                // Play profile fragment
                PlayerProfileFragment fragment = mPlayerProfilePagerAdapter
                        .getRegisteredFragment(mPagerDetails.getCurrentItem());

                // mIsLoggedIn is set only once a registered fragment has been refreshed, so if no
                // fragment is found the refresh is tried again on the next resume.
                if (fragment != null) {
                    fragment.refreshFavState();
                    mIsLoggedIn = true;
                }
            }
        }

        // The adapter exists only after data has been bound, so no screen view is sent while
        // loading or showing an error.
        if (mPlayerProfilePagerAdapter != null) {
            sendScreenView();
        }

    }

    /**
     * Sends the analytics screen view for the player currently on show, or for the requested id
     * when no list is loaded.
     */
    private void sendScreenView() {

        String label = mPlayerId;
        // When a list is loaded, the current details page decides the label (its page listener
        // calls this before the faces pager follows); otherwise the requested player id is used.
        if(mPlayersData != null && mPlayersData.size() > 0){
            label = mPlayersData.get(mPagerDetails.getCurrentItem()).getId();
        }

        if (!TextUtils.isEmpty(label)) {
            // For example, label 345 is sent as "Player/345". Nothing is sent when neither a list
            // nor an id is available.
            GAnalytics.sendScreenView("Player/".concat(label));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners added in onCreate and bindDataToViews.
        mAppbarLayout.removeOnOffsetChangedListener(mAppbarOffsetChangedListener);
        mPagerDetails.removeOnPageChangeListener(mPagerDetailsPageChangedListener);
        mPagerDetails.clearOnPageChangeListeners();

        // flush fav indexes, if needed
        if (mFavoritePlayers != null) {
            // Favourite changes made on this screen are posted once, as a single batch, when it is
            // destroyed.
            EventBus.getDefault().post(new MessageEventFavs(mFavoritePlayers));
        }

        mFavoritePlayers = null;
        mPlayersData = null;
    }

    @Override
    public void onClick(View view) {

        // Retries with the last requested player and team ids.
        switch (view.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchSquadPlayers(mPlayerId, mTeamId);
                break;
        }
    }

    // SquadFacePagerAdapter listener
    @Override
    public void onFaceClick(View view, ViewGroup container, int position) {


        // Verify clicked position
        if (position != mPagerFaces.getCurrentItem()) {
            // Tapping a neighbouring face scrolls to it; only a tap on the centred face opens the
            // picture screen.
            mPagerFaces.setCurrentItem(position, true);
        } else {
            // Start player picture profile activity
            Intent i = new Intent(this, PlayerProfilePictureActivity.class);
            Player player = mPlayersData.get(position);
            // Here the short name is preferred, which is the reverse of the header, where the full
            // name comes first.
            String playerName = TextUtils.isEmpty(player.getShortName()) ? player.getFullName() : player.getShortName();

            // The image extra is null when the player has no profile.
            i.putExtra("playerprofilepicture:image", player.getProfile() != null ? player.getProfile()
                    .getImage() : null);
            i.putExtra("playerprofilepicture:name", playerName);
            i.putExtra("playerprofilepicture:number", player.getNumber());
            i.putExtra("playerprofilepicture:position", player.getPosition().getName());
            i.putExtra("playerprofilepicture:id", player.getId());

            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    // Player profile fragment listener for fav status
    @Override
    public void onPlayerFavorite(String playerId, boolean isFavorite) {

        // No player set, add player as default
        if (mFavoritePlayers == null) {
            mFavoritePlayers = new SparseBooleanArray();
        }

        // Ids must parse as integers, or Integer.valueOf throws NumberFormatException. A repeated
        // id keeps only its latest state; for example, true and then false for "345" leaves false.
        mFavoritePlayers.put(Integer.valueOf(playerId), isFavorite);
    }

    /**
     * Shows the loader, then asks for the team's players with country, previous_team and profile
     * included. The callback either binds the sorted list, shows the empty state, or shows an
     * error view.
     */
    private void fetchSquadPlayers(final String playerId, String teamId) {

        showLoading();

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session", LoginResponseModel.class);
        // A missing saved session means the request is sent with a null access token.
        String accessToken = loginModel != null ? loginModel.getAccessToken() : null;

        ClubClient.getInstance().listTeamPlayers(teamId,
                "country,previous_team,profile", accessToken)
                .enqueue(new TargaryanCallback<BaseModel<List<Player>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<Player>> response) {

                        // The response is copied into a new ArrayList so it can be sorted here.
                        mPlayersData = new ArrayList<>(response.getData());
                        // Sort by Position, Number order
                        Collections.sort(mPlayersData, sortBySectionAndNumber);

                        if (!mPlayersData.isEmpty()) {
                            // Opens on the requested player's index, or on the first player when
                            // that id is not in the list.
                            bindDataToViews(mPlayersData, getPositionForPlayer(playerId));
                            hideLoading();
                        } else {
                            showNoContent();
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        // A network failure and any other failure lead to different error views,
                        // and both can retry.
                        if (error.isNetworkError()) {
                            showNetworkError();
                        } else {
                            showGenericError();
                        }
                    }
                });
    }

    /**
     * ViewFlipper child indexes: 0 loading, 1 generic error, 2 network error, 3 no content, 4
     * content. The order of children in the layout must match these numbers. The loader's
     * background must be an AnimationDrawable.
     */
    private void showLoading() {
        mViewFlipper.setDisplayedChild(0);
        ((AnimationDrawable) mLoading.getBackground()).start();
    }

    private void hideLoading() {
        mViewFlipper.setDisplayedChild(4);
        ((AnimationDrawable) mLoading.getBackground()).stop();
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

    /**
     * Linear search by id. It returns 0 when nothing matches, including when playerId is null.
     */
    private int getPositionForPlayer(String playerId) {

        for (Player player : mPlayersData) {
            if (player.getId().equals(playerId)) {
                return mPlayersData.indexOf(player);
            }
        }

        return 0;
    }

    /**
     * Comparator to sort by Position, then numeric order of the Player
     */
    final Comparator<Player> sortBySectionAndNumber = new Comparator<Player>() {


        @Override
        public int compare(Player lhs, Player rhs) {

            if (lhs != null && rhs != null) {

                // Position ids are compared as integers; for example, "1" against "3" gives -1, so
                // position 1 comes first.
                int positionsCompare = Integer.valueOf(lhs.getPosition().getId()).compareTo(Integer.valueOf(rhs.getPosition().getId()));

                if (positionsCompare != 0) {
                    return positionsCompare;
                } else {

                    // same position, order by number
                    String numberLHS = lhs.getNumber();

                    String numberRHS = rhs.getNumber();

                    // Players without a number come before numbered players in the same
                    // position, as in the squad list. Numbers that are not numeric throw.
                    if (numberLHS == null || numberRHS == null) {
                        // Example: a null number against "9" gives -1, and "9" against a null
                        // number gives 1.
                        return numberLHS == null ? (numberRHS == null ? 0 : -1) : 1;
                    } else {
                        // The comparison is numeric, so "10" sorts after "9" rather than before it
                        // as plain string order would.
                        int numberLHSValue = Integer.valueOf(numberLHS);
                        int numberRHSValue = Integer.valueOf(numberRHS);
                        return Integer.valueOf(numberLHSValue).compareTo(numberRHSValue);
                    }
                }
            }

            // Null players compare as equal.
            return 0;
        }
    };


    /**
     * Lollipop is the cut-off for adding the status bar height to the header layout and the
     * collapse threshold.
     */
    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Ignores indexes outside the list. For a valid index it fills the header, indexes the player
     * and sends the screen view.
     */
    private void updatePlayerProfile(int position) {

        if (position < 0 || position >= mPlayersData.size()) {
            return;
        }

        Player player = mPlayersData.get(position);
        String playerName = TextUtils.isEmpty(player.getFullName()) ? player.getShortName() : player.getFullName();
        mPlayerName.setText(playerName);
        mPlayerPosition.setText(player.getPosition().getName());
        mPlayerNameToolbar.setText(playerName);

        indexAction(player);

        sendScreenView();
    }

    /**
     * Both adapters are built over the same list, so face index n and details page n are the same
     * player. The two pagers are linked in both directions.
     */
    private void bindDataToViews(List<Player> players, int position) {

        SquadFacesPagerAdapter mPagerFacesAdapter = new SquadFacesPagerAdapter(this, players, this);
        mPlayerProfilePagerAdapter = new PlayerProfilePagerAdapter(getSupportFragmentManager(), players);
        mPagerFaces.setAdapter(mPagerFacesAdapter);
        mPagerFaces.setPageTransformer(false, new SquadFacesTransformer());
        mPagerFaces.setOffscreenPageLimit(PAGER_FACES_OFFSET_LIMIT_PAGES);

        mPagerDetails.setAdapter(mPlayerProfilePagerAdapter);
        mPagerDetails.addOnPageChangeListener(mPagerDetailsPageChangedListener);
        mPagerDetails.setOffscreenPageLimit(PAGER_FACES_OFFSET_LIMIT_PAGES);
        mPagerDetails.setViewPager(mPagerFaces);
        mPagerFaces.setViewPager(mPagerDetails);

        // Set player data, if any
        if (position != 0) {
            // Moving to a non-zero page fires onPageSelected. A freshly bound pager already sits
            // on page 0, where selecting that page would not fire the listener, so the callback is
            // called by hand instead.
            mPagerDetails.setCurrentItem(position, false);
        } else {
            mPagerDetailsPageChangedListener.onPageSelected(0);
        }
    }

    /**
     * The title is blanked because the player's name is shown in the header views.
     */
    private void prepareActionBar() {

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when that resource is not
     * found.
     */
    private int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Back simply finishes, unlike Up, which may navigate to the parent activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
