/*
 * Shows one competition, picked from a list passed in the launching intent, as two pager pages: a
 * classification and a fixtures list. A bottom sheet lists every competition as a filter. onCreate
 * reads and checks the extras, restores a saved index, sets up the toolbar, then builds the sheet.
 * Building the sheet also sets the title and creates the pager content. Choosing another
 * competition in the sheet updates the index and title and posts an EventBus refresh event instead
 * of rebuilding the pages. Orientation rules depend on the current page and on availableToRotate.
 */
package pt.android.fcporto.club.competitions;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.CommonAdapter;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.club.competitions.classification.ClassificationFragment;
import pt.android.fcporto.club.fixtures.FixturesFragment;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.views.FreezeViewPager;

public class CompetitionActivity extends SuperActivity {

    public static final String COMPETITION_BUNDLE_TEAM_ID = "competition:team_id";

    public static final String COMPETITION_BUNDLE_COMPETITIONS_LIST = "competition:competitions_list";

    /**
     * Used both as the intent extra key and as the saved-instance-state key for the selected
     * index.
     */
    public static final String COMPETITION_BUNDLE_SELECTED_COMPETITION_INDEX = "competition:selected_competition_index";

    public static final String COMPETITION_BUNDLE_AGAINST_TEAM = "competition:against_team";

    /**
     * Same value as COMPETITION_TAB_CLASSIFICATION; both refer to the first page added in
     * setContent.
     */
    public static final int VIEW_PAGER_CLASSIFICATION_PAGE_ID = 0;

    /**
     * Tab positions match the order in which setContent adds the fragments: classification first,
     * fixtures second.
     */
    public static final int COMPETITION_TAB_CLASSIFICATION = 0;
    public static final int COMPETITION_TAB_FIXTURES = 1;

    /**
     * While false, performCurrentOrientationOps leaves the requested orientation unchanged;
     * setAvailableToRotate switches it.
     */
    private boolean availableToRotate = false;

    private String teamId;

    private ArrayList<Competition> competitionsList;

    /**
     * Indexes both competitionsList and the rows of bottomSheetList, which are built in the same
     * order.
     */
    private int selectedCompetition;

    /**
     * When non-null, the pager opens on the fixtures tab instead of classification.
     */
    private Team againstTeam;

    private Toolbar mToolbar;
    private FreezeViewPager mPager;
    private CommonAdapter mAdapter;
    private TabLayout mTabLayout;

    private BottomSheetLayout bottomSheet;
    private View bottomSheetRoot;
    private ViewFlipper bottomSheetViewFlipper;
    private LinearLayout bottomSheetList;
    private View bottomSheetLoading;
    private OnSheetDismissedListener onSheetDismissedListener = new OnSheetDismissedListener() {
        @Override
        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
            getBottomSheetItemSelected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);

        // The intent is read first so that a saved index, when present, overrides the intent's
        // index.
        readBundle();
        if (savedInstanceState != null) {
            selectedCompetition = savedInstanceState.getInt(COMPETITION_BUNDLE_SELECTED_COMPETITION_INDEX, selectedCompetition);
        }
        // initView must run before initBottomSheet, because the sheet step calls setTitle (needs
        // mToolbar) and setContent (needs mPager and mTabLayout).
        initView();
        initBottomSheet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the user's sheet choice when the activity is recreated, rather than falling back
        // to the index from the intent.
        outState.putInt(COMPETITION_BUNDLE_SELECTED_COMPETITION_INDEX, selectedCompetition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_competition, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_competition_filter) {
            // The filter action toggles the sheet: it opens when hidden and is dismissed when
            // showing.
            if (!bottomSheet.isSheetShowing()) {
                showCompetitionsFilterSheet();
            } else {
                bottomSheet.dismissSheet();
            }
        }

        // The base class still receives every item, so other actions such as home/up are left to
        // it.
        return super.onOptionsItemSelected(item);
    }

    private void readBundle() {
        Bundle bundle = getIntent().getExtras();

        // -1 marks a missing index so the check below can reject it.
        selectedCompetition = bundle.getInt(COMPETITION_BUNDLE_SELECTED_COMPETITION_INDEX, -1);
        competitionsList = bundle.getParcelableArrayList(COMPETITION_BUNDLE_COMPETITIONS_LIST);
        againstTeam = bundle.getParcelable(COMPETITION_BUNDLE_AGAINST_TEAM);
        teamId = bundle.getString(COMPETITION_BUNDLE_TEAM_ID);

        // Fails fast when any required extra is absent or the list is empty; only presence is
        // checked here.
        if (TextUtils.isEmpty(teamId) || selectedCompetition == -1 || competitionsList == null || competitionsList.size() == 0) {
            throw new RuntimeException("Lack data in CompetitionActivity's bundle");
        }

    }

    private void initView() {
        mToolbar = findViewById(R.id.competition_toolbar);
        mTabLayout = findViewById(R.id.competition_tablayout);
        mPager = findViewById(R.id.competition_activity_pager);

        setSupportActionBar(mToolbar);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // The built-in title is hidden because setTitle writes into a TextView inside the toolbar
        // layout.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Needs initView to have run, since it looks the title view up through mToolbar.
     */
    protected void setTitle(String title) {
        ((TextView) mToolbar.findViewById(R.id.competition_toolbar_title)).setText(title);
    }

    private void initBottomSheet() {
        bottomSheet = findViewById(R.id.competition_activity_bottomsheet);
        // Inflated without attaching; the sheet layout shows this view only when showWithSheetView
        // is called.
        bottomSheetRoot = LayoutInflater.from(this).inflate(R.layout.common_filter_bottom_sheet, bottomSheet, false);
        bottomSheetViewFlipper = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_view_flipper);
        bottomSheetList = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_list);
        bottomSheetLoading = bottomSheetRoot.findViewById(R.id.loading_mini);

        TextView filterHeader = bottomSheetRoot.findViewById(R.id.common_filter_bottom_header);
        filterHeader.setText(R.string.club_filter_bottom_sheet_header_text);

        inflateViewsToBottomsheet();
    }

    /**
     * Only the classification position forwards to its fragment, and only if the adapter returns a
     * ClassificationFragment there; the fixtures position does nothing.
     */
    public void showScreenRotationHandler(int tabPosition) {
        switch (tabPosition) {
            case COMPETITION_TAB_CLASSIFICATION:
                Fragment fragment = mAdapter.getItem(tabPosition);
                if (fragment instanceof ClassificationFragment) {
                    ((ClassificationFragment) fragment).showScreenRotationHandler();
                }
                break;
            case COMPETITION_TAB_FIXTURES:
                break;
        }
    }

    /**
     * Runs on the first content setup, on every page change and when availableToRotate changes.
     * For example, with availableToRotate true, page 1 locks portrait and page 0 requests
     * UNSPECIFIED, leaving rotation to the system.
     */
    private void performCurrentOrientationOps(int tabPosition) {
        showScreenRotationHandler(tabPosition);
        hideToolbarInLandscapeMode();
        if (availableToRotate) {
            if (tabPosition != VIEW_PAGER_CLASSIFICATION_PAGE_ID) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Both fragments get teamId and the selected competition's id only at creation; later choices
     * reach them through the refresh event.
     */
    private void setContent() {
        mAdapter = new CommonAdapter(getSupportFragmentManager(), this);

        mAdapter.addFragment(ClassificationFragment.newInstance(teamId, competitionsList.get(selectedCompetition).getId()),
                R.string.activity_competitions_tab_classification);
        mAdapter.addFragment(FixturesFragment.newInstance(teamId, competitionsList.get(selectedCompetition).getId(), true),
                R.string.activity_competitions_tab_matches);

        mPager.setAdapter(mAdapter);

        // The listener is added before setCurrentItem, so opening on fixtures (0 to 1) already
        // triggers onPageSelected.
        mPager.addOnPageChangeListener(mOnPageChangedListener);
        mPager.setCurrentItem(againstTeam == null ? COMPETITION_TAB_CLASSIFICATION : COMPETITION_TAB_FIXTURES, false);

        // Explicit call covers the classification start, where the current item stays 0 and no
        // page-selected callback fires.
        performCurrentOrientationOps(mPager.getCurrentItem());

        // Done after the adapter is set, so the tabs take their titles from the adapter.
        mTabLayout.setupWithViewPager(mPager);
    }

    private void hideToolbarInLandscapeMode() {
        int currentOrientation = getResources().getConfiguration().orientation;

        // All three conditions are needed: landscape, a pager, and the classification page. In
        // landscape on fixtures, nothing is hidden.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                && mPager != null
                && mPager.getCurrentItem() == VIEW_PAGER_CLASSIFICATION_PAGE_ID) {
            mTabLayout.setVisibility(View.GONE);
            // Paging is frozen so the user cannot swipe away from the full-screen classification.
            mPager.setPagingEnabled(false);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(true);
                actionBar.hide();
            }
        }
    }

    /**
     * Builds one row per competition, marks the selected row, sets the title, shows the list and
     * finally creates the pager. If the list is empty or the activity is finishing or destroyed,
     * it returns after showing the loading view, and no pager content is created.
     */
    private void inflateViewsToBottomsheet() {
        showBottomSheetLoadingView();
        bottomSheetList.removeAllViews();
        if (competitionsList == null || competitionsList.size() == 0 || isFinishing() || isDestroyed()) {
            return;
        }

        // Click handlers look positions up in this snapshot. indexOf returns the first equal
        // entry, so the position depends on Competition's equality.
        final ArrayList<Competition> competitionsCopy = new ArrayList<>(competitionsList);

        for (final Competition competition : competitionsCopy) {
            View itemView = getLayoutInflater().inflate(R.layout.club_filter_option_item, bottomSheetList, false);
            TextView competitionTextView = itemView.findViewById(R.id.club_filter_option_item_name);
            competitionTextView.setText(competition.getName());

            // A missing icon gives an empty URL rather than null.
            String iconUrl = competition.getIcon() != null ? competition.getIcon().getThumb() : "";

            if (isFinishing()) {
                // Returning here leaves a partial list and skips setContent.
                return;
            }

            if (!isFinishing() && !isDestroyed()) {
                Glide.with(this).load(iconUrl)
                        .fitCenter()
                        .placeholder(R.drawable.common_round_placeholder)
                        .into((ImageView) itemView.findViewById(R.id.club_filter_option_item_icon));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBottomSheetItemSelected(competitionsCopy.indexOf(competition));
                    bottomSheet.dismissSheet();
                }
            });

            bottomSheetList.addView(itemView);
        }

        // Requires selectedCompetition to be below the row count; getChildAt returns null
        // otherwise and this call throws.
        bottomSheetList.getChildAt(selectedCompetition).setSelected(true);

        setTitle(competitionsList.get(selectedCompetition).getName());

        showBottomSheetDataView();
        setContent();
    }

    /**
     * Flipper child 0 is the loading view; its background animation runs only while it is shown.
     */
    private void showBottomSheetLoadingView() {
        if (bottomSheetViewFlipper != null && bottomSheetLoading != null) {
            bottomSheetViewFlipper.setDisplayedChild(0);
            ((AnimationDrawable) bottomSheetLoading.getBackground()).start();
        }
    }

    private void showBottomSheetDataView() {
        if (bottomSheetViewFlipper != null && bottomSheetLoading != null) {
            // Child 1 is the competition list; the loading animation is stopped when switching to
            // it.
            bottomSheetViewFlipper.setDisplayedChild(1);
            ((AnimationDrawable) bottomSheetLoading.getBackground()).stop();
        }
    }

    /**
     * Clears every row, selects one, then updates the title, the index and the fragments. For
     * example, tapping the third row gives position 2, the title of competitionsList[2], and a
     * refresh event carrying that competition's id.
     */
    private void setBottomSheetItemSelected(int position) {
        for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
            bottomSheetList.getChildAt(i).setSelected(false);
        }

        bottomSheetList.getChildAt(position).setSelected(true);

        setTitle(competitionsList.get(position).getName());
        selectedCompetition = position;

        refreshFragmentsData();
    }

    /**
     * Returns the first selected row's index, or -1 when none is selected.
     */
    private int getBottomSheetItemSelected() {
        for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
            if (bottomSheetList.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private void showCompetitionsFilterSheet() {
        if (competitionsList == null) {
            return;
        }

        // Removing before adding keeps repeated openings from registering the same listener twice.
        bottomSheet.removeOnSheetDismissedListener(onSheetDismissedListener);
        bottomSheet.addOnSheetDismissedListener(onSheetDismissedListener);
        bottomSheet.showWithSheetView(bottomSheetRoot);
    }

    private void refreshFragmentsData() {
        // Fragments listening on the default bus receive the newly selected competition's id.
        EventBus.getDefault().post(new MessageEvent(competitionsList.get(selectedCompetition).getId(), MessageEvent.CLUB_COMPETITION_REFRESH));
    }

    private ViewPager.OnPageChangeListener mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(Globals.TAG, "onPageSelected " + position);
            performCurrentOrientationOps(position);

            // Guards the index before reading it. Page 0 reports "Competitions/<id>/Overview", and
            // page 1 reports "Competitions/<id>/Fixtures".
            if (competitionsList != null && !competitionsList.isEmpty() && competitionsList.size() > selectedCompetition) {
                String competitionId = competitionsList.get(selectedCompetition).getId();

                if (position == COMPETITION_TAB_CLASSIFICATION) {
                    GAnalytics.sendScreenView("Competitions/".concat(competitionId).concat("/Overview"));
                } else if (position == COMPETITION_TAB_FIXTURES) {
                    GAnalytics.sendScreenView("Competitions/".concat(competitionId).concat("/Fixtures"));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPager != null) {
            // Detaches the listener so the pager no longer calls back into a destroyed activity.
            mPager.removeOnPageChangeListener(mOnPageChangedListener);
        }
    }

    /**
     * Re-applies the orientation rules to the current page at once, without waiting for a page
     * change; mPager is null only before initView has run.
     */
    public void setAvailableToRotate(boolean availableToRotate) {
        this.availableToRotate = availableToRotate;
        if (mPager != null) {
            performCurrentOrientationOps(mPager.getCurrentItem());
        }
    }

}
