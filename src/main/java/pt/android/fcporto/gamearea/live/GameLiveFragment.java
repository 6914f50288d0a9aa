/*
 * Shows the live event timeline of one fixture in a RecyclerView inside a ViewFlipper, reading the
 * events from Firebase Realtime Database at a path derived from the fixture id. newInstance puts
 * the fixture id and two badge URLs in the argument bundle. The view lookup in onViewCreated runs
 * before setContent in onActivityCreated, which builds the adapter. On each resume, a one-shot
 * read loads every current event ordered by the "order" child and flips to the content or empty
 * child. Only after that read does it attach a child listener that forwards additions, changes and
 * removals to the adapter. Both listeners are detached on pause.
 */
package pt.android.fcporto.gamearea.live;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.adapters.GameLiveAdapter;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;
import pt.fenvenor.utils.TPToolsUtils;

public class GameLiveFragment extends Fragment {

    public static final String BUNDLE_GAME_FIXTURE_ID = "game_live_fragment:game_fixture_id";
    public static final String BUNDLE_GAME_HOME_TEAM_BADGE = "game_live_fragment:home_team_badge";
    public static final String BUNDLE_GAME_AWAY_TEAM_BADGE = "game_live_fragment:away_team_badge";

    /**
     * Six dp is converted to pixels once, when the class loads, using the application context.
     * ContextProvider must therefore already hold a context before this class is first touched.
     */
    private static final int OFFSET;
    static {
        OFFSET = TPToolsUtils.dpToPx(ContextProvider.getAppContext().getResources(), 6);
    }

    private String mFixtureId;
    private String mHomeTeamBadge;
    private String mAwayTeamBadge;

    private ViewFlipper mFlipper;
    private RecyclerView mRecycler;
    private VideoCastManager mCastManager;

    private DatabaseReference firebase;

    public static GameLiveFragment newInstance(final String fixtureId
            , final String homeTeamBadgeUrl, final String awayTeamBadgeUrl) {
        GameLiveFragment gameLiveFragment = new GameLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_GAME_FIXTURE_ID, fixtureId);
        bundle.putString(BUNDLE_GAME_HOME_TEAM_BADGE, homeTeamBadgeUrl);
        bundle.putString(BUNDLE_GAME_AWAY_TEAM_BADGE, awayTeamBadgeUrl);
        gameLiveFragment.setArguments(bundle);
        return gameLiveFragment;
    }

    /**
     * Returns this so the call can be chained after newInstance. It must run before
     * onActivityCreated, because setContent passes the cast manager to the adapter only once. A
     * later call changes only this field.
     */
    public GameLiveFragment updateMediaCast(final VideoCastManager castManager) {
        mCastManager = castManager;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_area_live_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment must be created through newInstance
        // or given the same keys; otherwise this throws NullPointerException.
        mFixtureId = getArguments().getString(BUNDLE_GAME_FIXTURE_ID);
        mHomeTeamBadge = getArguments().getString(BUNDLE_GAME_HOME_TEAM_BADGE);
        mAwayTeamBadge = getArguments().getString(BUNDLE_GAME_AWAY_TEAM_BADGE);

        // setContent dereferences mRecycler, which initView already set during onViewCreated.
        setContent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume repeats the full single read and then registers the child listener again.
        addFirebaseListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFirebaseListeners();
    }

    private void initView() {
        final View view = getView();
        if (null == view) return;

        mFlipper = (ViewFlipper) view.findViewById(R.id.game_area_live_flipper);
        mRecycler = (RecyclerView) view.findViewById(R.id.game_area_live_list);
    }

    private void setContent() {
        GameLiveAdapter adapter = new GameLiveAdapter(getActivity(), mHomeTeamBadge, mAwayTeamBadge);
        adapter.updateMediaCast(mCastManager);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration is an instance field initialised at construction, so it already exists
        // here even though it is declared further down.
        mRecycler.addItemDecoration(gameEventItemDecoration);
        mRecycler.setAdapter(adapter);
    }

    private RecyclerView.ItemDecoration gameEventItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition gives -1 for a view with no adapter position, such as one
            // being removed, hence the range check below.
            final int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = OFFSET;
            }

            final int count = parent.getAdapter().getItemCount();
            if (position > -1 && position < count) {
                final GameLiveEvent liveEvent = ((GameLiveAdapter) parent.getAdapter()).getItem(position);
                // With count 5, the last item at position 4 always gets a bottom gap. A
                // period-start separator at position 2 gets one only if item 3 is not free text.
                if (isLastItem(position, count)
                        || (isPeriodStartSeparator(position, count, liveEvent) && !isFollowedByFreeTextItem(parent, position))) {
                    outRect.bottom = OFFSET;
                }
            }

        }

        private boolean isFollowedByFreeTextItem(RecyclerView parent, int position) {
            // Reading position + 1 is in range only because this runs after isPeriodStartSeparator
            // has returned true, which requires position < count - 1.
            return ((GameLiveAdapter) parent.getAdapter()).getItem(position + 1).getType().equals(GameAreaLiveGlobals.TYPE_FREE_TEXT);
        }

        private boolean isPeriodStartSeparator(int position, int count, GameLiveEvent liveEvent) {
            // Period starts only count when they are not the last item on the recycler
            return liveEvent.getType().equalsIgnoreCase(GameAreaLiveGlobals.TYPE_SEPARATOR) && GameAreaLiveGlobals.SUBTYPE_SEPARATOR_PERIOD_START.equalsIgnoreCase(liveEvent.getSubtype()) && (position < count - 1);
        }

        private boolean isLastItem(final int position, final int count) {
            return position == count-1;
        }
    };

    private void addFirebaseListeners() {
        firebase = FirebaseDatabase.getInstance().getReference(Globals.getFirebaseKeyForLive(mFixtureId));
        // A single-value listener gets one snapshot holding every child in "order" order and is
        // then dropped by Firebase.
        firebase.orderByChild("order").addListenerForSingleValueEvent(singleLiveValueEventListener);
    }

    private ValueEventListener singleLiveValueEventListener = new ValueEventListener() {

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Without an adapter there is nowhere to put events, so the empty child is shown and,
            // by returning early, the child listener is not attached for this resume.
            if (mRecycler == null || mRecycler.getAdapter() == null) {
                displayNoContentChild();
                return;
            }
            if (snapshot.hasChildren()) {
                final Gson gson = new Gson();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // The Gson round trip turns Firebase's generic map value into JSON and then
                    // into a GameLiveEvent.
                    final GameLiveEvent liveEvent = gson.fromJson(gson.toJson(child.getValue()), GameLiveEvent.class);
                    ((GameLiveAdapter) mRecycler.getAdapter()).addEvent(liveEvent);
                }
                displayContentChild();
            } else {
                displayNoContentChild();
            }
            // Attached only after the initial load. Firebase calls onChildAdded once for every
            // child already present when a child listener is added, so the existing events also
            // pass through addEvent there.
            firebase.orderByChild("order").addChildEventListener(liveChildEventListener);
        }

        // A failed read is ignored, and the flipper keeps whichever child it was showing.
        @Override
        public void onCancelled(@NonNull DatabaseError firebaseError) {
        }
    };

    private ChildEventListener liveChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String prevKey) {
            if (mRecycler == null || mRecycler.getAdapter() == null) {
                return;
            }
            // Child index 4 is the content view and 3 the empty view, so these numbers must match
            // the child order in game_area_live_fragment.
            if (mFlipper.getDisplayedChild() != 4) {
                displayContentChild();
            }
            final Gson gson = new Gson();
            final GameLiveEvent liveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            ((GameLiveAdapter) mRecycler.getAdapter()).addEvent(liveEvent);
            // Every added event scrolls the list back to position 0.
            mRecycler.smoothScrollToPosition(0);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String prevKey) {
            if (mRecycler == null || mRecycler.getAdapter() == null) {
                return;
            }
            if (mFlipper.getDisplayedChild() != 4) {
                displayContentChild();
            }
            final Gson gson = new Gson();
            final GameLiveEvent liveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            ((GameLiveAdapter) mRecycler.getAdapter()).updateEvent(liveEvent);
        }

        // Moves are ignored, so a changed "order" value does not reposition an item here.
        @Override
	public void onChildMoved(DataSnapshot dataSnapshot, String s) {
	}

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if (mRecycler == null || mRecycler.getAdapter() == null) {
                return;
            }
            final Gson gson = new Gson();
            final GameLiveEvent liveEvent = gson.fromJson(gson.toJson(dataSnapshot.getValue()), GameLiveEvent.class);
            ((GameLiveAdapter) mRecycler.getAdapter()).removeEvent(liveEvent);
            // The view flips back to empty only when content was showing and removal left the
            // adapter with no items.
            if (mFlipper.getDisplayedChild() == 4 && mRecycler.getAdapter().getItemCount() == 0) {
                displayNoContentChild();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError firebaseError) {
        }
    };

    private void removeFirebaseListeners() {
        // The reference is rebuilt from the same fixture key and the same "order" ordering used
        // when the listeners were added. Removing the single-value listener as well covers a pause
        // that happens before its one-shot read has arrived.
        firebase = FirebaseDatabase.getInstance().getReference(Globals.getFirebaseKeyForLive(mFixtureId));
        firebase.orderByChild("order")
                .removeEventListener(singleLiveValueEventListener);
        firebase.orderByChild("order")
                .removeEventListener(liveChildEventListener);
    }

    private void displayNoContentChild() {
        mFlipper.setDisplayedChild(3);
    }

    private void displayContentChild() {
        mFlipper.setDisplayedChild(4);
    }
}
