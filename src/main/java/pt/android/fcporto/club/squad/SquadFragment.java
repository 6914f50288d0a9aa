/*
 * Shows a team's squad as a list sorted by position and shirt number, grouped under sticky
 * position headers, and opens a player profile screen on tap. fetchSquad loads the players for
 * mTeamId with the stored session token, keeps a sorted copy in mPlayers and binds a fresh
 * SquadAdapter with a header decoration, while the ViewFlipper switches between loading, error,
 * empty and content states. Login changes arrive as EventBus events and are also checked in
 * onResume against the state captured in onActivityCreated. Each change either refetches quietly
 * to pick up favorites or clears every favorite star. mPlayers survives configuration changes
 * because the instance is retained.
 */
package pt.android.fcporto.club.squad;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubBaseFragment;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.squad.adapters.SquadAdapter;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Player;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.MessageEventFavs;
import pt.android.fcporto.utils.StickyHeaderDecoration;
import pt.android.fcporto.utils.UserUtils;
import pt.fenvenor.utils.TPSettingsUtils;

public class SquadFragment
        extends ClubBaseFragment
        implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the team id that onActivityCreated requires.
     */
    private static final String BUNDLE_TEAM_ID = "bundle_team_id";

    private ViewFlipper mViewFlipper;
    private View mLoading;

    private RecyclerView mStickyList;
    private StickyHeaderDecoration mHeaderDecorator;

    /**
     * Team whose squad is loaded; resetData replaces it on a team change, and it is passed on to
     * the profile screen.
     */
    private String mTeamId;

    /**
     * Sorted squad, null until the first successful load and after onDestroy; fetchSquad only ever
     * assigns an ArrayList, which the click listener's cast relies on.
     */
    private List<Player> mPlayers;

    /**
     * Login state and user id captured in onActivityCreated; onResume compares the current values
     * with these to detect a login or logout that happened while the fragment was not resumed. The
     * id is "" when no user is logged in.
     */
    private boolean mIsUserLoggedIn;
    private String mLoggedUserId;

    /**
     * Flag to distinguish if the login state has changed because of a logout
     */
    private boolean mIsLoggedOut;

    /**
     * Orders by numeric position id, then by shirt number, so players of one position are
     * contiguous, which SquadAdapter needs to build its sections. Position ids and non-empty
     * numbers must parse as integers, otherwise sorting throws NumberFormatException. Example:
     * within one position, numbers "" and "10" compare as 0 against 10, so the player without a
     * number comes first.
     */
    final Comparator<Player> sortBySectionAndNumber = new Comparator<Player>() {
        @Override
        public int compare(Player p1, Player p2) {

            // A null player compares as equal to anything.
            if (p1 == null || p2 == null) {
                return 0;
            }

            int result = Integer.valueOf(p1.getPosition()
                    .getId())
                    .compareTo(Integer.valueOf(p2.getPosition()
                            .getId()));

            if (result != 0) {
                return result;
            }

            return Integer.valueOf(TextUtils.isEmpty(p1.getNumber()) ? 0 : Integer.valueOf(p1.getNumber()))
                    .compareTo(!TextUtils.isEmpty(p2.getNumber()) ? Integer.valueOf(p2.getNumber()) : 0);
        }
    };

    /**
     * Passes the tapped row index, the team id and the whole list, so the profile screen can page
     * through every player starting from the tapped one.
     */
    private SquadAdapter.OnItemClickListener onItemClickListener = new SquadAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            Intent mIntent = new Intent(getActivity(), PlayerProfileActivity.class);
            mIntent.putExtra("bundle_click_position", position);
            mIntent.putExtra("bundle_player_team_id", mTeamId);
            mIntent.putParcelableArrayListExtra("bundle_players_data", (ArrayList<Player>) mPlayers);
            startActivity(mIntent);
        }
    };

    /**
     * Intended way to create the fragment; onActivityCreated throws if the team id argument is
     * absent.
     */
    public static SquadFragment newInstance(String teamId) {
        SquadFragment mFragment = new SquadFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(BUNDLE_TEAM_ID, teamId);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.squad_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a view there is nothing to bind, so setup is skipped.
        final View mView = getView();
        if (mView == null) {
            return;
        }

        mLoading = mView.findViewById(R.id.loading);

        // Content states switcher
        mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewSwitcher);

        // Init Lists and Adapters
        mStickyList = (RecyclerView) mView.findViewById(R.id.list);
        mStickyList.setHasFixedSize(true);
        mStickyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Error retrying
        View mGenericErrorView = mView.findViewById(R.id.error_layout_generic);
        View mNetworkErrorView = mView.findViewById(R.id.error_layout_network);
        mGenericErrorView.setOnClickListener(this);
        mNetworkErrorView.setOnClickListener(this);

        // The team id is a precondition: a missing arguments bundle and a missing id both fail
        // fast.
        final Bundle mArgs = getArguments();
        if (mArgs == null) {
            throw new IllegalArgumentException("Team Id is mandatory to be in fragment's argument. To create this fragment instance call SquadFragment.newInstance()");
        }
        mTeamId = mArgs.getString(BUNDLE_TEAM_ID, null);
        if (mTeamId == null) {
            throw new IllegalArgumentException("Team Id is null. To create this fragment instance call SquadFragment.newInstance()");
        }

        // Store initial user login state
        mIsUserLoggedIn = UserUtils.isLoggedIn();
        UserModel mUser = UserUtils.getLoggedUser();
        mLoggedUserId = mUser != null ? mUser.getId() : "";

        // Fetch data
        if (mPlayers == null) {
            // No data yet, either on first creation or after an earlier load failed, so fetch with
            // the loading screen.
            fetchSquad(true);
        } else {
            // Data available, just bind Adapters
            bindDataToRecyclerView();

            // A retained list is rebound to the new views and the loading state is dismissed
            // without a network call.
            hideLoading();
        }

        // Keeps this instance, and so mPlayers and mTeamId, across configuration changes instead
        // of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus mEventBus = EventBus.getDefault();
        // EventBus throws when a subscriber registers twice, so registration is guarded; onDestroy
        // unregisters.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The XOR-style check below is true only when the current login state differs from the
        // stored one.
        boolean isUserLoggedIn = UserUtils.isLoggedIn(); // Current state
        UserModel currentUser = UserUtils.getLoggedUser();
        String currentUserId = currentUser != null ? currentUser.getId() : "";

        // Handle possible user state changes
        if ((mIsUserLoggedIn && !isUserLoggedIn) || (!mIsUserLoggedIn && isUserLoggedIn)) {

            // Go back to logged out status
            if (TextUtils.isEmpty(currentUserId)) {
                // Logged out since the snapshot: clear all stars locally, no reload needed.
                forceClearAllFavStars();
            }
            // Login happened
            else if (!TextUtils.equals(currentUserId, this.mLoggedUserId)) {
                // A different user is logged in: remember the id and refetch without the loading
                // screen to get that user's favorites. AUTH_REFRESH clears mLoggedUserId, so any
                // logged-in id differs from it here.
                this.mLoggedUserId = currentUserId;
                fetchSquad(false);
            }
        }
        // Logout flagged by an earlier event
        else if (mIsLoggedOut) {

            // The flag set by AUTH_REFRESH is consumed once: refetch if a user has logged in
            // since, otherwise clear the stars again.
            mIsLoggedOut = false;

            // Get favorites
            if (isUserLoggedIn) {
                fetchSquad(false);
            } else {
                // All logged out. Reset stars state
                forceClearAllFavStars();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);

        clearDecorators();

        // Releases the list view, data and team id once the fragment is destroyed.
        mStickyList = null;
        mPlayers = null;
        mTeamId = null;
    }

    @Override
    public void onClick(View v) {
        // Both error layouts act as retry buttons and reload with the loading screen.
        switch (v.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchSquad(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void activityHasNewIntent(String sportId, String teamId) {
        // The host delivered a new team, so the squad is reloaded for it from scratch.
        resetData(teamId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

        switch (event.eventId) {
            case MessageEvent.CLUB_TEAM_REFRESH:
                // Team change request
                if (TextUtils.isEmpty(event.eventMessage)) {
                    return;
                }

                // Empty ids and the team already shown are ignored, so only a real change triggers
                // a reload with the loading screen.
                if (TextUtils.equals(event.eventMessage, mTeamId)) {
                    return;
                }

                resetData(event.eventMessage);
                break;
            case MessageEvent.AUTH_REFRESH:
                // Clear old session data
                mLoggedUserId = "";

                // mLoggedUserId is cleared first so onResume treats any logged-in user as new. A
                // login refetches quietly for favorites; a logout clears stars now and flags
                // onResume to repeat the check.
                if (UserUtils.isLoggedIn()) { // Login happened, get favs
                    fetchSquad(false);
                } else { // Logged out, reset stars state
                    mIsLoggedOut = true; // Also handled on the next onResume
                    forceClearAllFavStars();
                }

                break;
            // REFRESH_FAVS must be a MessageEventFavs; another event with this id would fail at the
            // cast.
            case MessageEvent.REFRESH_FAVS:
                // Favorites received
                if (mPlayers == null) {
                    // Favorites can arrive before the first load; they are dropped then, since
                    // there are no players to mark.
                    break;
                }
                updatePlayersData(((MessageEventFavs) event).array);
                refreshAdapter();
                break;
        }
    }

    private void resetData(String teamId) {
        mTeamId = teamId;
        fetchSquad(true);
    }

    private void showLoading() {

        View mView = getView();
        if (mView == null) {
            return;
        }

        // ViewFlipper children used here: 0 loading, 1 generic error, 2 network error, 3 no
        // content, 4 after loading. mLoading's background must be an AnimationDrawable; it
        // animates from here until hideLoading stops it.
        mViewFlipper.setDisplayedChild(0); // Loading
        final AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
        mAnimationDrawable.start();
    }

    private void hideLoading() {

        // Skipped once the view is gone, such as when a response arrives after the view was
        // destroyed.
        View mView = getView();
        if (mView == null) {
            return;
        }

        mViewFlipper.setDisplayedChild(4); // Hides progressBar
        final AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
        mAnimationDrawable.stop();
    }

    private void clearDecorators() {

        // Nothing to remove before the first bind or after onDestroy has cleared the list.
        if (mHeaderDecorator == null || mStickyList == null) {
            return;
        }

        mStickyList.removeItemDecoration(mHeaderDecorator);
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(2);
    }

    private void showNoContent() {
        mViewFlipper.setDisplayedChild(3);
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(1);

        final SuperActivity mBaseActivity = (SuperActivity) getActivity();
        if (mBaseActivity == null || mBaseActivity.isFinishing() || mBaseActivity.isDestroyed()) {
            return;
        }

        // The generic error installs an adapter with no players so no stale rows remain, unless
        // the activity is finishing or destroyed.
        final SquadAdapter mAdapter = new SquadAdapter(getActivity(), null);
        mStickyList.setAdapter(mAdapter);
    }

    /**
     * Marks every loaded player as not favorite and redraws; does nothing before the first load.
     */
    private void forceClearAllFavStars() {
        if (mPlayers == null) {
            return;
        }

        for (Player player : mPlayers) {
            player.setFavorite(false);
        }

        refreshAdapter();
    }

    /**
     * Applies favorite flags keyed by numeric player id; players absent from the array keep their
     * current flag, and each id must parse as an integer. Example: array {7:true, 9:false} with
     * players 7, 9 and 12 sets 7 on, 9 off and leaves 12 unchanged.
     */
    private void updatePlayersData(SparseBooleanArray array) {
        for (Player mPlayer : mPlayers) {
            int id = Integer.valueOf(mPlayer.getId());
            int index = array.indexOfKey(id);

            if (index < 0) {
                continue;
            }

            // keyAt(index) is this player's id, so this reads the flag stored for it.
            boolean isFavorite = array.get(array.keyAt(index));
            mPlayer.setFavorite(isFavorite);
        }
    }

    /**
     * Rebuilds the adapter over the same list to show new favorite flags, but only when an adapter
     * is already set, after a bind or a generic error. swapAdapter with false does not force every
     * existing view to be removed and recycled.
     */
    private void refreshAdapter() {

        final SquadAdapter mAdapter = (SquadAdapter) mStickyList.getAdapter();
        if (mAdapter != null) {
            // Updates adapter with fav values
            SquadAdapter mNewAdapter = new SquadAdapter(getActivity(), mPlayers);
            mNewAdapter.setOnItemClickListener(onItemClickListener);
            mStickyList.swapAdapter(mNewAdapter, false);
        }
    }

    private void bindDataToRecyclerView() {

        if (mStickyList == null) {
            return;
        }

        // Removes the previous header decoration first; each addItemDecoration adds another one,
        // so rebinding without this would stack them.
        clearDecorators();

        final SquadAdapter mAdapter = new SquadAdapter(getActivity(), mPlayers);
        mAdapter.setOnItemClickListener(onItemClickListener);

        mHeaderDecorator = new StickyHeaderDecoration(mAdapter);

        mStickyList.addItemDecoration(mHeaderDecorator);
        mStickyList.setAdapter(mAdapter);
    }

    private void fetchSquad(final boolean hasLoading) {

        // true shows the loading screen; false is used for quiet refreshes after login changes and
        // leaves the current state on screen.
        if (hasLoading) {
            showLoading();
        }

        // The access token comes from the stored session object; with no session the request is
        // sent with a null token.
        final LoginResponseModel loginData = TPSettingsUtils.getObjectFromSettings(
                ContextProvider.getAppContext(),
                "preferences_v2:session",
                LoginResponseModel.class);
        String token = null;
        if (loginData != null) {
            token = loginData.getAccessToken();
        }

        ClubClient
                .getInstance()
                .listTeamPlayers(mTeamId, "country,previous_team,profile", token)
                .enqueue(new TargaryanCallback<BaseModel<List<Player>>>() {
            @Override
            public void onSuccess(BaseModel<List<Player>> responseData) {

                final List<Player> results = responseData.getData();
                // Copied into an ArrayList and sorted so position groups are contiguous and the
                // profile screen can receive it as a parcelable list.
                mPlayers = new ArrayList<>(results);
                Collections.sort(mPlayers, sortBySectionAndNumber);

                // An empty squad switches to the no-content state instead of binding.
                if (!mPlayers.isEmpty()) {
                    // Populate list
                    bindDataToRecyclerView();
                    hideLoading();
                } else {
                    showNoContent();
                }
            }

            @Override
            public void onFailure(ResponseError responseError) {
                // Network failures and other errors show different error layouts; both retry
                // through onClick.
                if (responseError.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }
        });
    }
}
