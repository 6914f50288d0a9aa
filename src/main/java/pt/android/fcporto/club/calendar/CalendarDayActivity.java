/*
 * Lists the fixtures of one day, taken from the MATCH_DAY intent extra, and lets the user open a
 * fixture or add it to the device calendar. onCreate validates the extra, works out whether the
 * day is over, sets up the toolbar and list, and then requests that day's events. A ViewFlipper
 * switches between loading, network-error and content children as the request moves on. The list
 * adapter receives two callbacks. A row click starts GameAreaActivity with the fixture. An
 * add-event callback stores the fixture in fixtureToPush and builds a calendar insert intent from
 * it.
 */
package pt.android.fcporto.club.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.calendar.adapters.CalendarDayAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.TopBottomPaddingItemDecoration;
import pt.android.fcporto.utils.VerticalSpaceItemDecoration;

public class CalendarDayActivity extends SuperActivity {

    /**
     * Required intent extra; onCreate throws IllegalArgumentException if it is missing. It must
     * start with a "yyyy-MM-dd" date, since that is how it is parsed and split.
     */
    public static final String MATCH_DAY = "match_day";

    private Bundle extras;

    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    private View loading;

    private String matchDay;
    private Toolbar toolbar;

    private boolean isPastDay;
    /**
     * Set by calendarInterface just before pushEventToCalendar reads it, and kept after the push.
     */
    private Fixture fixtureToPush = null;
    /**
     * Reads the clicked fixture back from whatever adapter is currently attached, so it works only
     * after setContent has installed a CalendarDayAdapter.
     */
    private CalendarDayAdapter.OnItemClickListener itemClickListener = new CalendarDayAdapter
            .OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(CalendarDayActivity.this, GameAreaActivity.class);
            intent.putExtra("game_area_activity:fixture", ((CalendarDayAdapter) recyclerView.getAdapter())
                    .getItem(position));
            startActivity(intent);
        }
    };

    private CalendarInterface calendarInterface = new CalendarInterface() {
        @Override
        public void addEvent(Fixture fixture) {
            fixtureToPush = fixture;
            pushEventToCalendar();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_day);

        // Both a missing bundle and a missing MATCH_DAY value fail fast, before any view is set
        // up.
        extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalArgumentException("Lack bundle of arguments");
        }
        if (extras.getString(MATCH_DAY) == null) {
            throw new IllegalArgumentException("Lack bundle of arguments");
        }
        matchDay = extras.getString(MATCH_DAY);

        // The day counts as past once 24 hours after its start have elapsed
        isPastDay = System.currentTimeMillis() > DateUtils.stringToDate(matchDay, "yyyy-MM-dd")
                .getTime() + 24 * 60 * 60 * 1000; // 24 hours in milliseconds

        // Init Toolbar
        toolbar = findViewById(R.id.calendar_day_toolbar);
        // The toolbar must become the support action bar first, or setupActionBar would get null
        // and return early, skipping the title.
        setSupportActionBar(toolbar);
        setupActionBar();

        // Init Views
        initView();

        // Set Content
        setContent();

        // Google Analytics
        GAnalytics.sendScreenView("Events/Day/".concat(matchDay));
    }

    /**
     * The up arrow enabled in setupActionBar simply closes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default title with a TextView.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle(matchDay);
    }

    /**
     * Only the part before the first space is used, so both "yyyy-MM-dd" and "yyyy-MM-dd HH:mm"
     * values work. The month is a 1-based index into the month-name array, so a month part "04"
     * selects index 3. parseInt removes a leading zero from the day, turning "05" into 5.
     */
    private void setTitle(String day) {
        String[] dayParts = day.split(" ");
        String[] dateParts = dayParts[0].split("-");
        String monthName = getResources().getStringArray(R.array.calendar_month_array)[Integer
                .parseInt
                (dateParts[1]) - 1];
        String title = getString(R.string.calendar_date_format, Integer.parseInt(dateParts[2]),
                monthName, dateParts[0]);
        ((TextView) toolbar.findViewById(R.id.calendar_day_toolbar_title)).setText(title);
    }

    private void initView() {
        viewFlipper = findViewById(R.id.calendar_day_flipper);

        loading = findViewById(R.id.loading);

        recyclerView = findViewById(R.id.calendar_day_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(CalendarDayActivity.this));
        // Two decorations are stacked: padding at the top and bottom of the list, and a gap of 1
        // between rows.
        recyclerView.addItemDecoration(new TopBottomPaddingItemDecoration());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
    }

    private void setContent() {
        showLoading();
        // The device's current time zone ID is sent so the server can place the day's fixtures in
        // local time.
        ClubClient.getInstance().getEventsForSpecificDay(matchDay, Calendar.getInstance()
                .getTimeZone().getID(), "broadcaster,place,sport,sport_class").enqueue(new
                TargaryanCallback<BaseModel<List<Fixture>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<Fixture>> model) {
                        List<Fixture> fixtures = model.getData();
                        // A fresh copy is handed to the adapter so it does not share the list held
                        // by the response model; a null data list would make this constructor
                        // throw.
                        List<Fixture> newFixtures = new ArrayList<>(fixtures);

                        CalendarDayAdapter adapter = new CalendarDayAdapter
                                (CalendarDayActivity.this, newFixtures, calendarInterface,
                                        isPastDay);
                        adapter.setOnItemClickListener(itemClickListener);
                        recyclerView.setAdapter(adapter);
                        showContent();
                    }

                    @Override
                    public void onFailure(ResponseError responseError) {
                        showNetwork();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Child indexes 0, 1 and 3 are fixed positions in the layout's ViewFlipper, and the loading
     * view's background must be an AnimationDrawable or the cast fails.
     */
    private void showLoading() {
        viewFlipper.setDisplayedChild(0);
        ((AnimationDrawable) loading.getBackground()).start();
    }

    private void showNetwork() {
        viewFlipper.setDisplayedChild(1);
        ((AnimationDrawable) loading.getBackground()).stop();
    }

    private void showContent() {
        viewFlipper.setDisplayedChild(3);
        ((AnimationDrawable) loading.getBackground()).stop();
    }

    /**
     * Returns without doing anything if no fixture has been chosen through calendarInterface.
     */
    private void pushEventToCalendar() {
        if (fixtureToPush == null) {
            return;
        }
        String location = fixtureToPush.getPlace() != null ? fixtureToPush.getPlace().getName() :
                "";
        // Fixtures without a time offset are treated as all-day: their date is parsed with the
        // date-only pattern, and the event spans a whole day.
        boolean isAllDay = !fixtureToPush.applyTimeOffset();

        long startTime = DateUtils.stringToDate(fixtureToPush.getDate(), fixtureToPush
                .applyTimeOffset() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").getTime();

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, fixtureToPush.getMatchTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, fixtureToPush.getCompetitionName());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.Events.STATUS, 1);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        if (isAllDay) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
            // "P86400S" is an ISO 8601 duration of 86400 seconds, that is, one full day from the
            // start time.
            intent.putExtra(CalendarContract.Events.DURATION, "P86400S");
        } else {
            // Timed fixtures end a fixed Globals.GAME_TIME_MS after kick-off instead of using a
            // duration.
            long endTime = startTime + Globals.GAME_TIME_MS;
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }

        // If no app can handle the insert intent, the exception is caught and the method
        // continues.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            View rootView = this.findViewById(android.R.id.content);
            if (rootView == null) {
                return;
            }
        }

        // This line follows the try block, so the event is sent whether or not a calendar app was
        // found.
        GAnalytics.sendEvent("CalendarDay", "Add to Calendar");
    }

    /**
     * Implemented by calendarInterface above and passed to CalendarDayAdapter, so a row can ask
     * this activity to add its fixture to the calendar.
     */
    public interface CalendarInterface {
        void addEvent(Fixture fixture);
    }
}
