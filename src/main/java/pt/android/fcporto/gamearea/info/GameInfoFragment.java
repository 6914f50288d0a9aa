/*
 * Shows the details of a single fixture. newInstance stores the Fixture in the arguments,
 * onCreateView reads it back and inflates the layout, and onActivityCreated then fills the views
 * through setContent. The date, hour, broadcaster and calendar/attendance sections are bound only
 * when the fixture has a date. The competition and the place are always handled, and tapping the
 * place opens a map search. The calendar button, shown only for future games, builds a calendar
 * insert intent from the same fixture.
 */
package pt.android.fcporto.gamearea.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.utils.DateUtils;

/**
 * Fragment responsible for displaying the game detail info
 */
public class GameInfoFragment extends Fragment {

    /**
     * This key is used both to write the fixture in newInstance and to read it in onCreateView.
     */
    public static final String BUNDLE_GAME_PARCELABLE = "game_info_fragment:game_parcelable";
    private Fixture mFixture;

    public static GameInfoFragment newInstance(Fixture fixture) {
        GameInfoFragment instance = new GameInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_GAME_PARCELABLE, fixture);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mFixture must be set here because setContent, which runs later in onActivityCreated,
        // dereferences it without a null check.
        mFixture = getArguments().getParcelable(BUNDLE_GAME_PARCELABLE);
        return inflater.inflate(R.layout.game_area_info_fragment, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContent();
    }

    private void setContent() {
        View rootView = getView();

        // With no view there is nothing to bind, so every section is skipped.
        if (rootView == null) {
            return;
        }

        View addToCalendarView = rootView.findViewById(R.id.game_info_add_to_calendar);

        if (!TextUtils.isEmpty(mFixture.getDate())) {
            // The date string has to match "yyyy-MM-dd HH:mm", because the same parsed Date feeds
            // the day label, the hour and the future/past check.
            Date mRawDate = DateUtils.stringToDate(mFixture.getDate(), "yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRawDate);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes a seven-entry array;
            // the first three characters are kept, so each entry needs at least three.
            String weekDay = getResources().
                getStringArray(R.array.calendar_week_day_array)[calendar.get(Calendar.DAY_OF_WEEK) - 1].
                substring(0, 3);

            String formattedDate = weekDay + " " + DateUtils.dateToString(mRawDate, "d/M/yyyy");

            TextView gameDate = rootView.findViewById(R.id.game_info_date);
            gameDate.setText(formattedDate);

            // When applyTimeOffset is false, the game has no confirmed hour, so a placeholder
            // string replaces the parsed time.
            String formattedHour = mFixture.applyTimeOffset() ?
                DateUtils.dateToString(mRawDate, "HH:mm") :
                getString(R.string.common_game_without_hour);

            TextView gameHour = rootView.findViewById(R.id.game_info_hour);
            gameHour.setText(formattedHour);

            bindBroadcaster(rootView);
            // Without a date, these two bindings are skipped: the broadcaster and attendance views
            // keep their layout defaults and only the calendar button is hidden.
            bindCalendarAndAttendance(mRawDate, addToCalendarView, rootView);

        } else {
            addToCalendarView.setVisibility(View.GONE);
        }

        TextView competition = rootView.findViewById(R.id.game_info_competition);
        competition.setText(mFixture.getCompetitionName());

        if (mFixture.getPlace() != null && !TextUtils.isEmpty(mFixture.getPlace().getName())) {
            // The name is held in a final local so the click lambda can capture it.
            final String place = mFixture.getPlace().getName();
            ((TextView)rootView.findViewById(R.id.game_info_place)).setText(place);
            rootView.findViewById(R.id.game_info_place).setOnClickListener((view) -> {
                openGoogleMaps(place);
            });
        }
    }

    private void openGoogleMaps(final String place) {
        try {
            // "geo:0,0?q=" asks the maps app to search for the place name; the package restriction
            // makes startActivity throw when that app is missing, and the catch block logs the
            // message instead of crashing.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=".concat(place));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

    }

    private void bindBroadcaster(View rootView) {
        if (mFixture.getBroadcaster() == null) {
            rootView.findViewById(R.id.game_info_broadcaster_header).setVisibility(View.GONE);
            rootView.findViewById(R.id.game_info_broadcaster).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.game_info_broadcaster_header).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.game_info_broadcaster).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.game_info_broadcaster)).setText(mFixture.getBroadcaster().getName());
        }
    }

    private void bindCalendarAndAttendance(Date mRawDate, View addToCalendarView, View rootView) {
        // A future game shows the calendar button and hides attendance; a game that is past or
        // happening now hides the button and shows attendance only if it is present.
        if (mRawDate.after(new Date(System.currentTimeMillis()))) {
            addToCalendarView.setVisibility(View.VISIBLE);
            addToCalendarView.setOnClickListener(calendarListener);

            rootView.findViewById(R.id.game_info_assist_header).setVisibility(View.GONE);
            rootView.findViewById(R.id.game_info_assist).setVisibility(View.GONE);

        } else {
            addToCalendarView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(mFixture.getAttendance())) {
                rootView.findViewById(R.id.game_info_assist_header).setVisibility(View.GONE);
                rootView.findViewById(R.id.game_info_assist).setVisibility(View.GONE);

            } else {
                rootView.findViewById(R.id.game_info_assist_header).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.game_info_assist).setVisibility(View.VISIBLE);

                // The attendance string is parsed as an int for the format pattern, so a
                // non-numeric value throws NumberFormatException.
                String attendanceText = String.format(getString(R.string.game_info_assist_pattern),
                    Integer.parseInt(mFixture.getAttendance()));
                TextView assist = rootView.findViewById(R.id.game_info_assist);
                assist.setText(attendanceText);
            }
        }
    }

    private View.OnClickListener calendarListener = view -> addEventToCalendar();

    private void addEventToCalendar() {
        boolean allDayEvent;
        String place = "";
        Fixture data = mFixture;

        if (data.getPlace() != null) {
            place = data.getPlace().getName();
        }

        // Games without a time offset become all-day events, and their date is parsed with the
        // day-only pattern.
        allDayEvent = !data.applyTimeOffset();

        final String contentDateFormat = data.applyTimeOffset() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";

        long startTime = DateUtils.stringToDate(data.getDate(), contentDateFormat).getTime();

        // Timed games are given a fixed 2 hour length.
        long durationMillis = Globals.GAME_TIME_MS;
        // This end time is used only for timed events.
        long endTime = startTime + durationMillis;

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, data.getMatchTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, data.getCompetitionName());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, place);
        intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        // The event is tagged with the device's default time zone.
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        if (allDayEvent) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
            // An all-day event is given a duration of 86400 seconds (one day) instead of an
            // explicit end time.
            intent.putExtra(CalendarContract.Events.DURATION, "P86400S");

        } else {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }

        // When no app handles the insert, the exception is caught; the analytics event below is
        // still sent unless the fragment's view is already gone.
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            if (getView() == null) {
                return;
            }
        }

        GAnalytics.sendEvent("MatchDetail", "Add to Calendar");
    }
}
