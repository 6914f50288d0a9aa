/*
 * Shows a screen with two swipeable tabs, a month calendar and an events list, under a toolbar
 * with an up button. onCreate inflates the layout, binds the toolbar, tabs and pager, and then
 * fills the pager through CommonAdapter. The tab strip is linked to the pager so that tabs and
 * pages stay in step. Each page change sends an analytics screen view.
 */
package pt.android.fcporto.club.calendar;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import pt.android.fcporto.CommonAdapter;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;

/**
 * Responsible for hosting {@link CalendarFragment} and {@link EventsFragment}
 */
public class CalendarActivity extends SuperActivity {

    public static final String BUNDLE_SELECTED_SPORT = "calendar:selected_sport";

    /**
     * These indexes must match the order of addFragment calls in initViewPager: the calendar is
     * added first (page 0) and the events list second (page 1).
     */
    private static final int EVENTS_LIST_TAB = 1;
    private static final int EVENTS_CALENDAR_TAB = 0;

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        initView();
        setContent();
    }

    /**
     * Views must be bound here before setContent runs, because setTitle reads mToolbar.
     */
    private void initView() {
        mToolbar = findViewById(R.id.activity_calendar_toolbar);
        mTabLayout = findViewById(R.id.activity_calendar_tab_layout);
        mPager = findViewById(R.id.activity_calendar_pager);

        setupActionBar();
    }

    private void setContent() {
        // Because a String is passed, this resolves to the private setTitle(String) overload
        // below, which writes into the toolbar's own TextView instead of Activity's title.
        setTitle(getString(R.string.activity_club_tab_calendar));
        initViewPager();
    }

    private void setupActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // The built-in title is hidden so that only the custom toolbar TextView shows the title.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void setTitle(String title) {
        ((TextView) mToolbar.findViewById(R.id.activity_calendar_toolbar_title)).setText(title);
    }

    private void initViewPager() {
        CommonAdapter adapter = new CommonAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(CalendarFragment.newInstance(), R.string
                .activity_calendar_fragment_calendar);
        adapter.addFragment(EventsFragment.newInstance(), R.string
                .activity_calendar_events_fragment);
        mPager.setAdapter(adapter);

        // Linking after setAdapter lets the TabLayout build one tab per adapter page, labelled
        // with the string resources given to addFragment.
        mTabLayout.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than the two tab constants send nothing.
                switch (position) {
                    case EVENTS_CALENDAR_TAB:
                        GAnalytics.sendScreenView("Events/Calendar");
                        break;
                    case EVENTS_LIST_TAB:
                        GAnalytics.sendScreenView("Events/List");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish() is called explicitly as well.
        super.onBackPressed();
        finish();
    }
}
