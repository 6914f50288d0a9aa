/*
 * Shows a match's line-ups as paired home/away rows, plus coaches and referees, and keeps player
 * badges in step with live match events. newInstance stores the fixture id and MatchInterveners in
 * the arguments. onActivityCreated validates them, then ensureViews builds the list, adapter and
 * header decoration, and only after that setContent binds the data and subscribes to live updates.
 * Binding pads both rosters so that row i of each team holds the same kind of player. The Firebase
 * child listener turns each snapshot into a GameLiveEvent and passes it to the adapter's badge
 * methods, and it is detached again in onDestroyView.
 */
package pt.android.fcporto.gamearea.teams;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;
import pt.android.fcporto.gamearea.teams.adapters.GameTeamsAdapter;
import pt.android.fcporto.gamearea.teams.models.CoachRole;
import pt.android.fcporto.gamearea.teams.models.IntervenerRole;
import pt.android.fcporto.gamearea.teams.models.NullablePlayerRole;
import pt.android.fcporto.gamearea.teams.models.PlayerRole;
import pt.android.fcporto.models.Intervener;
import pt.android.fcporto.models.MatchInterveners;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.StickyHeaderDecoration;
import pt.fenvenor.utils.TPNetworkUtils;

public class GameTeamsFragment extends Fragment {

    private final static String TAG = "GameTeamsFragment";

    // Flipper fixed positions
    private final static int FLIPPER_POSITION_EMPTY_VIEW = 0;
    /**
     * These indices select ViewFlipper children by position, so they must match the order of the
     * children in the layout.
     */
    private final static int FLIPPER_POSITION_NO_NETWORK = 1;
    private final static int FLIPPER_POSITION_CONTENT = 2;

    private static final String BUNDLE_MATCH_INTERVENERS = "bundle_match_interveners";
    private static final String BUNDLE_MATCH_ID = "bundle_match_id";
    /**
     * Set from the arguments in onActivityCreated and read by setupFirebase to build the
     * live-events reference, so it must be assigned before setContent runs.
     */
    private String mFixtureId;

    // RecyclerView management
    private RecyclerView mRecyclerView;
    private GameTeamsAdapter mAdapter;
    /**
     * Built from mAdapter in ensureViews, so it reads its header data from the same adapter that
     * fills the rows; bindDataToRecyclerView adds it to the list.
     */
    private StickyHeaderDecoration mHeaderDecorator;

    // ViewFlipper management
    private ViewFlipper mViewFlipper;

    /**
     * Used only to round-trip snapshot values to JSON and back into GameLiveEvent.
     */
    private Gson gson = new Gson();
    /**
     * Kept so onDestroyView can detach the listener from the same query it was attached to.
     */
    private Query mLiveQuery;
    /**
     * Handles added, changed and removed children by converting the snapshot and forwarding it to
     * the matching badge method; moves and cancellations are ignored.
     */
    private ChildEventListener liveChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildAdded");
            // getValue() yields plain maps and primitives; serialising them to JSON and parsing
            // that as GameLiveEvent lets Gson's field mapping build the event.
            GameLiveEvent gameLiveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            Log.d(TAG, gameLiveEvent.toString());
            addBadge(gameLiveEvent);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildChanged");
            GameLiveEvent gameLiveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            Log.d(TAG, gameLiveEvent.toString());
            // A changed event goes to updateBadge, which drops every badge carrying this event id
            // and then adds fresh ones.
            updateBadge(gameLiveEvent);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onChildRemoved");
            GameLiveEvent gameLiveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            Log.d(TAG, gameLiveEvent.toString());
            // Removal is keyed only on the event id, so the rest of the parsed event matters only
            // for the first-player-id check in the adapter.
            removeBadge(gameLiveEvent);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * The only supported way to create this fragment, because onActivityCreated throws when the
     * arguments or the interveners are missing.
     */
    public static GameTeamsFragment newInstance(String fixtureId, MatchInterveners mMatchInterveners) {

        GameTeamsFragment mFragment = new GameTeamsFragment();

        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_MATCH_INTERVENERS, mMatchInterveners);
        b.putString(BUNDLE_MATCH_ID, fixtureId);

        mFragment.setArguments(b);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.game_area_team_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();

        // A fragment built with the bare constructor has no arguments and fails here, before any
        // view work.
        if (b == null) {
            throw new IllegalArgumentException("Match Interveners is mandatory to be in fragment's arguments. To create this fragment instance call GameTeamsFragment.newInstance()");
        }

        MatchInterveners mInterveners = b.getParcelable(BUNDLE_MATCH_INTERVENERS);

        if (mInterveners == null) {
            throw new IllegalArgumentException("Match Interveners is null. To create this fragment instance call GameTeamsFragment.newInstance()");
        }

        // Setup fixture id
        mFixtureId = b.getString(BUNDLE_MATCH_ID);

        // getView() is available only after onCreateView, which has returned by this callback;
        // ensureViews must run before setContent, because binding uses the views and adapter it
        // creates.
        ensureViews();
        setContent(mInterveners);
    }

    //region Content Management

    private void setContent(@NonNull MatchInterveners mInterveners) {

        //
        // Setup interveners listing
        //

        bindDataToRecyclerView(mInterveners);

        //
        // Setup live updates
        //

        setupFirebase();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching here stops live callbacks once the view is gone; nulling the query makes a
        // second call skip the removal.
        if (mLiveQuery != null) {
            mLiveQuery.removeEventListener(liveChildEventListener);
            mLiveQuery = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        clearDecorators();
        // The decorator is removed before the view is dropped. The Firebase listener is detached
        // in onDestroyView; the mAdapter null checks only cover the time before ensureViews runs.
        mRecyclerView = null;
    }

    /**
     * If the root view is missing, it returns before any field is set. bindDataToRecyclerView then
     * returns early, and the badge methods skip their work because mAdapter stays null.
     */
    private void ensureViews() {

        View mainView = getView();
        if (mainView == null) return; // Root view is not available!

        mViewFlipper = (ViewFlipper) mainView.findViewById(R.id.viewSwitcher);

        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.list);
        // The list's own size does not depend on its contents, so adapter changes do not trigger a
        // layout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new GameTeamsAdapter();
        // Created here but not attached; bindDataToRecyclerView attaches it after clearing any
        // earlier copy.
        mHeaderDecorator = new StickyHeaderDecoration(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void clearDecorators() {
        if (mHeaderDecorator != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mHeaderDecorator);
        }
    }

    /**
     * With a connection, an empty list means the match has no interveners, so the empty view is
     * shown; without one, the no-network view is shown.
     */
    private void showNoContent() {
        boolean hasConnection = TPNetworkUtils
                .checkInternetConnectionToast(ContextProvider.getAppContext(),
                        false, "");

        int mChild = hasConnection ?
                FLIPPER_POSITION_EMPTY_VIEW :
                FLIPPER_POSITION_NO_NETWORK;

        // no interveners, so change view to empty or no network
        mViewFlipper.setDisplayedChild(mChild);
    }

    private void showContent() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_CONTENT);
    }

    /**
     * The caller inserts placeholders into the returned list, so whatever is returned must accept
     * add calls; the null case returns an empty, modifiable list.
     */
    private List<PlayerRole> getHomePlayers(@Nullable MatchInterveners mInterveners) {
        if (mInterveners == null)
            return new ArrayList<>(0);

        return mInterveners.getPlayersAndSubstitutes(mInterveners.getHomeTeam());
    }

    private List<PlayerRole> getAwayPlayers(@Nullable MatchInterveners mInterveners) {
        if (mInterveners == null)
            return new ArrayList<>(0);

        return mInterveners.getPlayersAndSubstitutes(mInterveners.getAwayTeam());
    }

    /**
     * A missing coach still gets a row, with id "-1" and name "-", so both teams always end with
     * one coach entry at the same index.
     */
    private CoachRole getTeamCoach(@NonNull Team mTeam, @Nullable Intervener mCoach) {
        return new CoachRole(mTeam, mCoach != null ? mCoach.getId() : "-1", mCoach != null ? mCoach.getNameToDisplay() : "-");
    }

    private void bindDataToRecyclerView(MatchInterveners mInterveners) {
        if (mRecyclerView == null) return;

        //
        // Check if we have data to display
        //

        if (!mInterveners.hasPlayers() && !mInterveners.hasReferees() && !mInterveners.hasCoaches()) {
            // The list is shown only if at least one of players, referees or coaches exists;
            // otherwise the flipper moves to the empty or no-network view and nothing is bound.
            showNoContent();
            return;
        }

        //
        // Proceed with data parsing and setup
        //

        List<PlayerRole> mHomeIntervenerList = getHomePlayers(mInterveners);
        List<PlayerRole> mAwayIntervenerList = getAwayPlayers(mInterveners);

        // After padding, both lists hold the same number of starters and of substitutes. For
        // example, home with 11 starters and 7 substitutes against away with 10 and 9 gets one
        // placeholder inserted at away index 10 and two appended to home, leaving both at 20.
        handleDifferentNumberOfPlayers(mInterveners.getHomeTeam(), mInterveners.getAwayTeam(), mHomeIntervenerList, mAwayIntervenerList);

        // The player lists are copied into IntervenerRole lists so a CoachRole can be appended;
        // since the padded lists are equal in length, both coaches land on the same row index.
        List<IntervenerRole> homeTeam = new ArrayList<>(mHomeIntervenerList);
        List<IntervenerRole> awayTeam = new ArrayList<>(mAwayIntervenerList);

        homeTeam.add(getTeamCoach(mInterveners.getHomeTeam(), mInterveners.getHomeCoach()));
        awayTeam.add(getTeamCoach(mInterveners.getAwayTeam(), mInterveners.getAwayCoach()));

        //
        // Clean existing setup
        //

        clearDecorators();

        //
        // Initialize RecyclerView
        //

        mRecyclerView.addItemDecoration(mHeaderDecorator);
        // Tactics must be set before setData, because setData's notifyDataSetChanged already uses
        // hasTactics to shift every position by one.
        mAdapter.setTactics(mInterveners.getTacticsURL());
        // setData appends to the adapter's lists instead of replacing them, so this binding relies
        // on ensureViews having just created a fresh adapter.
        mAdapter.setData(homeTeam, awayTeam, mInterveners.getRefereesWithRole());

        showContent();
    }

    /**
     * Counts starters and substitutes in each roster by isSubstitute and pads the shorter group of
     * each kind on the weaker side, so paired rows never mix a starter with a substitute.
     */
    private void handleDifferentNumberOfPlayers(Team mHomeTeam, Team mAwayTeam, List<PlayerRole> homeIntervenerList, List<PlayerRole> awayIntervenerList) {
        // let's understand how different the rosters are
        int homeTeamMainSize = 0;
        int homeTeamSubstituteSize = 0;
        for (PlayerRole player : homeIntervenerList) {
            if (player.isSubstitute()) {
                ++homeTeamSubstituteSize;
            } else {
                ++homeTeamMainSize;
            }
        }

        int awayTeamMainSize = 0;
        int awayTeamSubstituteSize = 0;
        for (PlayerRole player : awayIntervenerList) {
            if (player.isSubstitute()) {
                ++awayTeamSubstituteSize;
            } else {
                ++awayTeamMainSize;
            }
        }

        fillGapsInStartingLineup(mHomeTeam, mAwayTeam, homeIntervenerList, awayIntervenerList, homeTeamMainSize, awayTeamMainSize);

        fillGapsInSubstitutes(mHomeTeam, mAwayTeam, homeIntervenerList, awayIntervenerList, homeTeamSubstituteSize, awayTeamSubstituteSize);
    }

    /**
     * Placeholders are inserted right after the last counted starter, which assumes the list holds
     * all starters before any substitute; equal counts add nothing.
     */
    private void fillGapsInStartingLineup(Team mHomeTeam, Team mAwayTeam, List<PlayerRole> homeIntervenerList, List<PlayerRole> awayIntervenerList, int homeTeamMainSize, int awayTeamMainSize) {
        if (homeTeamMainSize < awayTeamMainSize) {
            // we need to add players to home team starting lineup
            for (int i = 0; i < awayTeamMainSize - homeTeamMainSize; ++i) {
                homeIntervenerList.add(homeTeamMainSize + i, new NullablePlayerRole(mHomeTeam));
            }
        } else if (homeTeamMainSize > awayTeamMainSize) {
            // we need to add players to away team starting lineup
            for (int i = 0; i < homeTeamMainSize - awayTeamMainSize; ++i) {
                awayIntervenerList.add(awayTeamMainSize + i, new NullablePlayerRole(mAwayTeam));
            }
        }
    }

    /**
     * Substitute placeholders are appended to the end of the list, after the real substitutes, and
     * must be added after the starter padding so its insert index stays valid.
     */
    private void fillGapsInSubstitutes(Team mHomeTeam, Team mAwayTeam, List<PlayerRole> homeIntervenerList, List<PlayerRole> awayIntervenerList, int homeTeamSubstituteSize, int awayTeamSubstituteSize) {
        if (homeTeamSubstituteSize < awayTeamSubstituteSize) {
            // we need to add players to home team substitutes
            for (int i = 0; i < awayTeamSubstituteSize - homeTeamSubstituteSize; ++i) {
                homeIntervenerList.add(new NullablePlayerRole(mHomeTeam));
            }
        } else if (homeTeamSubstituteSize > awayTeamSubstituteSize) {
            // we need to add players to away team substitutes
            for (int i = 0; i < homeTeamSubstituteSize - awayTeamSubstituteSize; ++i) {
                awayIntervenerList.add(new NullablePlayerRole(mAwayTeam));
            }
        }
    }

    //endregion

    //region Firebase Management

    private void setupFirebase() {
        // Subscribes to this fixture's live-events node, ordered by each child's "order" field, so
        // onChildAdded delivers existing and new events in that order.
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFirebaseRef = mDatabase.getReference(Globals
                .getFirebaseKeyForLive(mFixtureId));

        // Order Firebase results by the order node
        mLiveQuery = mFirebaseRef.orderByChild("order");

        // Listen to changes
        mLiveQuery.addChildEventListener(liveChildEventListener);
    }

    /**
     * mAdapter is null if ensureViews returned early, and live events arriving then are dropped.
     */
    private void addBadge(GameLiveEvent gameLiveEvent) {
        if (mAdapter != null) {
            mAdapter.addBadge(gameLiveEvent);
        }
    }

    private void updateBadge(GameLiveEvent gameLiveEvent) {
        if (mAdapter != null) {
            mAdapter.updateBadge(gameLiveEvent);
        }
    }

    private void removeBadge(GameLiveEvent gameLiveEvent) {
        if (mAdapter != null) {
            mAdapter.removeBadge(gameLiveEvent);
        }
    }

    //endregion
}
