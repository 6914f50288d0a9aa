/*
 * Shows the fixtures between one team, given by id, and an opposing Team, both taken from the
 * launching Intent. onCreate checks both extras. fetchFixtures then loads the first page and moves
 * a ViewFlipper through loading, error, empty and list states. Once a non-empty page arrives,
 * setupAdapter binds it and adds an endless-scroll listener. That listener's loadMore fetches
 * further pages before the first or after the last fixture in mFixtures, the one list shared by
 * all paging steps. Tapping a fixture opens GameAreaActivity, and tapping either error layout
 * retries the first load.
 */
package pt.android.fcporto.club.competitions.classification;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.fixtures.adapters.FixturesAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.EndlessRecyclerOnScrollListener;
import pt.android.fcporto.utils.StickyHeaderDecoration;

public class AgainstTeamActivity extends SuperActivity implements View.OnClickListener {
    
    /**
     * Intent extra key for the selected team's id, read as a String; onCreate throws if it is
     * missing or empty.
     */
    public static final String BUNDLE_TEAM_ID = "selectedTeamId";
    /**
     * Intent extra key for the opposing team; it carries a parcelable Team object, not just an id,
     * and onCreate throws if it is absent.
     */
    public static final String BUNDLE_AGAINST_ID = "againstTeamId";
    
    /**
     * Fixtures in display order: a mutable copy made on the first successful load, then grown at
     * either end by loadMore. Null before the first load and after onDestroy.
     */
    private List<Fixture> mFixtures;
    
    private String selectedTeam;
    
    private RecyclerView recyclerView;
    
    private Toolbar toolbar;
    
    private View mLoading;
    
    private Team againstTeam;
    
    private ViewFlipper mViewFlipper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_against_team);
        toolbar = findViewById(R.id.against_team_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        
        selectedTeam = getIntent().getStringExtra(BUNDLE_TEAM_ID);
        againstTeam = getIntent().getParcelableExtra(BUNDLE_AGAINST_ID);
        
        // Both extras are checked before initView and fetchFixtures, which read them, so a bad
        // launch fails here and not with a later NullPointerException.
        if (TextUtils.isEmpty(selectedTeam)) {
            throw new IllegalArgumentException("Selected Team Id is mandatory.");
        }
        
        if (againstTeam == null) {
            throw new IllegalArgumentException("Against Team Id is mandatory.");
        }
        
        // setContent must run before fetchFixtures because showLoading uses the ViewFlipper and
        // loading view that setContent looks up.
        initView();
        setContent();
        fetchFixtures();
        
        // The screen path joins both ids, e.g. team "12" against team "34" gives
        // "Club/12/Fixtures/34".
        GAnalytics.sendScreenView("Club/".concat(selectedTeam)
                .concat("/Fixtures")
                .concat("/")
                .concat(againstTeam.getId()));
    }
    
    @Override
    public void onDestroy() {
        // Nulling these makes a late paging callback in loadMore return early, since it checks
        // recyclerView and mFixtures for null.
        recyclerView = null;
        selectedTeam = null;
        againstTeam = null;
        mFixtures = null;
        super.onDestroy();
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Either error layout acts as a retry button: it restarts the first-page load, which
        // switches back to the loading child.
        switch (v.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchFixtures();
                break;
        }
    }
    
    /**
     * Hides the built-in title, because setTitle writes into a TextView inside the toolbar
     * instead, and shows the up arrow.
     */
    private void setupActionBar() {
        
        ActionBar ab = getSupportActionBar();
        
        if (ab == null) {
            return;
        }
        
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }
    
    private void setTitle(@NonNull String title) {
        ((TextView) toolbar.findViewById(R.id.against_team_toolbar_title)).setText(title);
    }
    
    private void initView() {
        // The title comes from a format string with two arguments, the app name and the opposing
        // team's short name.
        setTitle(getString(R.string.against_team_activity_title, getString(R.string.app_name),
                againstTeam.getShortName()));
    }
    
    /**
     * Looks up the views used by the state methods below and wires both error layouts to onClick.
     * The layout manager is set here because setupAdapter later casts it to LinearLayoutManager.
     */
    private void setContent() {
        recyclerView = findViewById(R.id.against_team_recycler);
        mLoading = findViewById(R.id.loading);
        mViewFlipper = findViewById(R.id.viewSwitcher);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View genericErrorView = findViewById(R.id.error_layout_generic);
        View networkErrorView = findViewById(R.id.error_layout_network);
        genericErrorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
    }
    
    /**
     * ViewFlipper children used in this class: 0 loading, 1 generic error, 2 network error, 3 no
     * content, 4 the list. The loading view's background must be an AnimationDrawable for this
     * cast.
     */
    private void showLoading() {
        mViewFlipper.setDisplayedChild(0);
        ((AnimationDrawable) mLoading.getBackground()).start();
    }
    
    /**
     * Shows the list child and stops the loading animation that showLoading started.
     */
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
        // Replaces any bound adapter with one given no fixtures, so no stale rows stay behind the
        // error.
        FixturesAdapter adapter = new FixturesAdapter(this, null, false);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }
    
    private void fetchFixtures() {
        // Each call, including retries from the error layouts, starts again from the loading state
        // and fetches the first page.
        showLoading();
        // The first page has no before or after bound and a page size of 20; the last string names
        // the extra fields to include.
        ClubClient.getInstance()
                .listTeamFixtures(selectedTeam, againstTeam.getId(), null, null, Globals.PAGINATION_LIMIT, null,
                        "place,sport_class,tickets_available")
                .enqueue(new TargaryanCallback<BaseModel<List<Fixture>>>() {
                    
                    @Override
                    public void onSuccess(@NonNull BaseModel<List<Fixture>> data) {
                        //Ensure that the activity is not finishing before updating the UI
                        if (isFinishing()) {
                            return;
                        }
                        // The response is copied into a new ArrayList so that loadMore can add to
                        // it in place.
                        mFixtures = new ArrayList<>(data.getData());
                        // An empty first page shows the no-content child; otherwise the adapter is
                        // bound before the list child is revealed.
                        if (!mFixtures.isEmpty()) {
                            setupAdapter();
                            hideLoading();
                        } else {
                            showNoContent();
                        }
                    }
                    
                    @Override
                    public void onFailure(@NonNull ResponseError error) {
                        //Ensure that the activity is not finishing before updating the UI
                        if (isFinishing()) {
                            return;
                        }
                        // Network failures and all other errors show different layouts, both of
                        // which retry on tap.
                        if (error.isNetworkError()) {
                            showNetworkError();
                        } else {
                            showGenericError();
                        }
                    }
                });
    }
    
    /**
     * Opens the tapped fixture in GameAreaActivity, taking it from the adapter currently set on
     * the list rather than from mFixtures.
     */
    private FixturesAdapter.OnItemClickListener openFixtureListener = new FixturesAdapter.OnItemClickListener() {
        
        /**
         * Called when the view is clicked.
         *
         * @param v        view that is clicked
         * @param position of the clicked item
         */
        @Override
        public void onItemClick(View v, int position) {
            Intent intent = new Intent(AgainstTeamActivity.this, GameAreaActivity.class);
            intent.putExtra("game_area_activity:fixture",
                    ((FixturesAdapter) recyclerView.getAdapter()).getItem(position));
            // From Lollipop on, the two logo views in the tapped row are passed as shared elements
            // under the names home_team_logo and away_team_logo; on older versions a fade is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair<View, String> homeTeamLogo = Pair.create(v.findViewById(R.id.home_team_logo), "home_team_logo");
                Pair<View, String> awayTeamLogo = Pair.create(v.findViewById(R.id.away_team_logo), "away_team_logo");
                ActivityOptions activityOptions =
                        ActivityOptions.makeSceneTransitionAnimation(AgainstTeamActivity.this, homeTeamLogo, awayTeamLogo);
                startActivity(intent, activityOptions.toBundle());
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };
    
    private void setupAdapter() {
        //Ensure that the activity is not finishing before updating the UI
        if (isFinishing() || recyclerView == null) {
            return;
        }
        // The adapter receives mFixtures itself; loadMore later grows that same list and reports
        // the inserted ranges to this adapter.
        FixturesAdapter adapter = new FixturesAdapter(AgainstTeamActivity.this, mFixtures, false);
        adapter.setOnItemClickListener(openFixtureListener);
        recyclerView.setAdapter(adapter);
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(decoration);
        // The endless-scroll listener is built with the same adapter and calls loadMore with the
        // edge that was reached.
        recyclerView.addOnScrollListener(
                new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager(), adapter) {
                    @Override
                    public void onLoadMore(ENDLESS_ORIENTATION orientation) {
                        loadMore(orientation);
                    }
                });
    }
    
    /**
     * Requests the page next to the loaded range: for TOP the first fixture's id is sent as the
     * before bound, otherwise the last fixture's id is sent as the after bound. E.g. with [A, B,
     * C], TOP sends before=A and BOTTOM sends after=C. The scroll listener that calls this exists
     * only after a non-empty first page, so mFixtures holds at least one item.
     */
    private void loadMore(final EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION orientation) {
        
        String beforeId = null;
        String afterId = null;
        if (orientation == EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION.TOP) {
            beforeId = mFixtures.get(0).getId();
        } else {
            afterId = mFixtures.get(mFixtures.size() - 1).getId();
        }
        ClubClient.getInstance()
                .listTeamFixtures(selectedTeam, againstTeam.getId(), beforeId, afterId, Globals.PAGINATION_LIMIT, null,
                        "place,sport_class,tickets_available")
                .enqueue(new TargaryanCallback<BaseModel<List<Fixture>>>() {
                    @Override
                    public void onSuccess(@NonNull BaseModel<List<Fixture>> response) {
                        //Ensure that the activity is not finishing before updating the UI
                        if (isFinishing() || recyclerView == null || mFixtures == null) {
                            return;
                        }
                        
                        // BOTTOM appends after the current end: with 3 fixtures and 5 new ones,
                        // the new ones land at indexes 3 to 7 and notifyItemRangeInserted(3, 5) is
                        // sent. The other edge prepends at index 0, with the range starting at 0.
                        if (orientation == EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION.BOTTOM) {
                            int startIndex = mFixtures.size();
                            mFixtures.addAll(response.getData());
                            recyclerView.getAdapter().notifyItemRangeInserted(startIndex, response.getData().size());
                        } else {
                            mFixtures.addAll(0, response.getData());
                            recyclerView.getAdapter().notifyItemRangeInserted(0, response.getData().size());
                        }
                    }
                    
                    @Override
                    public void onFailure(@NonNull ResponseError error) {
                        //Failures while loading more fixtures are ignored
                    }
                });
    }
}
