/*
 * Robolectric tests of the events calendar grid, the events list and the single-day screen. They
 * run against event data the test host provides. Every date is computed as an offset from today,
 * so the data is addressed as "days from now". The tall-screen qualifier lets more rows be laid
 * out and found. Device-calendar inserts are checked through the intents the screens start.
 */
package pt.android.fcporto.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.club.calendar.CalendarActivity;
import pt.android.fcporto.club.calendar.CalendarDayActivity;
import pt.android.fcporto.club.calendar.CalendarDayItem;
import pt.android.fcporto.club.calendar.adapters.CalendarPageAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;

/** The events calendar (month grid and events list) and the events of one day. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CalendarTest {

    private static Calendar day(int daysFromNow) {
        Calendar day = Calendar.getInstance();
        // Only the date moves, and the current time of day is kept; add() rolls over month and
        // year boundaries.
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);
        return day;
    }

    private static String date(int daysFromNow) {
        // Produces the same yyyy-MM-dd text that the grid cells carry, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(day(daysFromNow).getTime());
    }

    /**
     * The extra is added only when a value is given, and setup() takes the activity through
     * create, start and resume. Host.settle(2000) then runs before the caller inspects it.
     */
    private static <T extends Activity> T open(Class<T> type, String key, String value) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null value means no extra, so the activity uses its default selection.
        if (value != null) intent.putExtra(key, value);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(2000);
        return a;
    }

    /** The month grid's marker for the day that many days from now. */
    private static int marker(Activity a, int daysFromNow) {
        // Each adapter item is one week, and each week holds its day cells with their date and
        // event marker.
        CalendarPageAdapter grid = (CalendarPageAdapter) ((RecyclerView) a.findViewById(R.id.calendar_recycler_view)).getAdapter();
        for (int i = 0; i < grid.getItemCount(); i++) {
            for (CalendarDayItem cell : grid.getItem(i).getWeek()) {
                // Only cells of the shown month count, so padding days from neighbouring months
                // are skipped. If no cell matches, the result is -1.
                if (cell.isSameMonth() && date(daysFromNow).equals(cell.getDate())) return cell.getEvent();
            }
        }
        return -1;
    }

    private static String addText(Activity a) {
        // The add button's label is matched in upper case.
        return a.getString(R.string.calendar_day_list_item_match_add_agenda).toUpperCase();
    }

    @Test
    public void gridMarksDaysAndListOpensMatchesAndAddsThemToTheDeviceCalendar() throws Exception {
        Activity a = open(CalendarActivity.class, null, null);
        // In two days only the handball match 30 is played: no event of sport 1 that day.
        assertEquals(CalendarDayItem.EVENTS_OTHER, marker(a, 2));

        ((ViewPager) a.findViewById(R.id.activity_calendar_pager)).setCurrentItem(1);
        RecyclerView list = a.findViewById(R.id.events_recycler_view);
        Ui.click(list, "Club - United");
        assertEquals(GameAreaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        View row = Ui.find(list, "Club - Sharks", new ArrayList<>());
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.calendar_day_list_item_match_add_agenda).performClick();
        Intent insert = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Club vs Sharks (Handball)", insert.getStringExtra(CalendarContract.Events.TITLE));
        // End minus begin must equal 7,200,000 ms, a two-hour event.
        assertEquals(2 * 3600 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void selectedSportDecidesWhichDaysAreMine() throws Exception {
        // Opened for handball (club filter, or link fcporto://5/3), that match is "mine".
        assertEquals(CalendarDayItem.EVENTS_MINE, marker(open(CalendarActivity.class,
                CalendarActivity.BUNDLE_SELECTED_SPORT, "3"), 2));
    }

    @Test
    public void dayAddsMatchWithoutHourAsAllDayEventAndPastDaysNotAtAll() throws Exception {
        // The match 24 days ahead has no kick-off hour, so the day screen shows the "without hour"
        // text.
        Activity a = open(CalendarDayActivity.class, CalendarDayActivity.MATCH_DAY, date(24));
        View root = a.getWindow().getDecorView();
        assertTrue(Ui.texts(root).containsAll(List.of(new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)
                .format(day(24).getTime()), "Lions - Club", a.getString(R.string.common_game_without_hour))));
        Ui.click(root, addText(a));
        Intent insert = shadowOf(a).getNextStartedActivity();
        assertEquals("Lions vs Club (Football)", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Lions Ground", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
        // An all-day insert carries no end time at all.
        assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));

        // For a day seven days past, the match is still listed, but the add button is not offered.
        a = open(CalendarDayActivity.class, CalendarDayActivity.MATCH_DAY, date(-7));
        List<String> texts = Ui.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Eagles - Club"));
        assertFalse(texts.contains(addText(a)));
    }
}
