/*
 * Builds a scrolling month calendar of week rows covering three whole calendar years and marks the
 * days that have events for a sport. On first creation, createWeekList fills weekList with every
 * month from the start year to the end year, cut into seven-day rows, and records the row where
 * the current month begins. setupAdapter then binds those rows and scrolls to that row. It either
 * reuses eventList or fetches it, and setEventsOnCalendarDays walks both lists together to set
 * each in-month day's event marker. This is a retained instance, so after a configuration change
 * weekList and eventList are reused rather than rebuilt.
 */
package pt.android.fcporto.club.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.calendar.adapters.CalendarPageAdapter;
import pt.android.fcporto.models.EventDay;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.StickyHeaderDecoration;

public class CalendarFragment extends Fragment {

    /**
     * Passed to CalendarPageAdapter with the weeks; the implementation in
     * calendarItemClickListener opens CalendarDayActivity with the tapped day's yyyy-MM-dd date as
     * the "match_day" extra.
     */
    public interface OnCalendarItemClick {
        void onItemClickListener(CalendarDayItem day);
    }

    /**
     * Sport id sent when the hosting activity's intent carries no selected sport or an empty one.
     */
    private static final String CALENDAR_SPORT_ID = "1";

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;

    /**
     * Events from the last fetch: null until a fetch finishes and empty after a failed one.
     * setEventsOnCalendarDays reads it front to back, so it must be in ascending date order.
     */
    private List<EventDay> eventList;
    /**
     * Every displayed week row in date order, built once per retained instance.
     */
    private List<CalendarWeekItem> weekList;

    /**
     * Adapter position of the current month's first week row, or 0 if that month is outside the
     * range.
     */
    private int curMonthPositionToScrollTo;

    private OnCalendarItemClick calendarItemClickListener = new OnCalendarItemClick() {
        @Override
        public void onItemClickListener(CalendarDayItem day) {
            Intent intent = new Intent(getContext(), CalendarDayActivity.class);
            intent.putExtra("match_day", day.getDate());
            startActivity(intent);
        }
    };

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // setRetainInstance keeps weekList across configuration changes, so it is built only the
        // first time. The RecyclerView is new each time, so initView and setContent always run.
        if (weekList == null) {
            createWeekList();
        }
        setContent();
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void initView() {
        final View view = getView();
        if (view == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.calendar_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setContent() {
        setupAdapter();
    }

    private void fetchEventsForSport() {
        // TextUtils.isEmpty treats null as empty, so a missing extra also falls back to
        // CALENDAR_SPORT_ID. The device time zone id is sent with the request.
        String sport = getActivity().getIntent().getStringExtra(CalendarActivity.BUNDLE_SELECTED_SPORT);
        ClubClient.getInstance().getEventsForSport(TextUtils.isEmpty(sport) ? CALENDAR_SPORT_ID : sport,
                Calendar.getInstance().getTimeZone().getID(), "sport,sport_class").enqueue(new TargaryanCallback<BaseModel<List<EventDay>>>() {
            @Override
            public void onSuccess(BaseModel<List<EventDay>> result) {
                // The list is replaced rather than appended, so a refetch does not duplicate
                // events. Markers are applied only once the grid exists.
                if (eventList == null) {
                    eventList = new ArrayList<>();
                }
                eventList.clear();
                eventList.addAll(new ArrayList<>(result.getData()));
                if (weekList != null) {
                    setEventsOnCalendarDays();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                // A failure leaves an empty, non-null list. A later setupAdapter on this retained
                // instance then takes the marking branch, which returns at once, so it does not
                // refetch and the days stay unmarked.
                if (eventList == null) {
                    eventList = new ArrayList<>();
                }
                eventList.clear();
            }
        });
    }

    private void createWeekList() {
        Calendar todayDay = Calendar.getInstance();
        Calendar firstYear = Calendar.getInstance();
        // The range starts on 1 January. The time of day is kept from now, but only the year and
        // month are read later.
        firstYear.set(Calendar.MONTH, 0);
        firstYear.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.set(Calendar.MONTH, 11);
        lastYear.set(Calendar.DAY_OF_MONTH, lastYear.getActualMaximum(Calendar.MONTH));

        // From July onward the range starts one year back, otherwise two years back, and it always
        // spans three whole years. Example: in March 2024 it runs from January 2022 to December
        // 2024; in September 2024 it runs from January 2023 to December 2025.
        if (todayDay.get(Calendar.MONTH) >= Calendar.JULY) {
            firstYear.set(Calendar.YEAR, todayDay.get(Calendar.YEAR) - 1);
        } else {
            firstYear.set(Calendar.YEAR, todayDay.get(Calendar.YEAR) - 2);
        }
        lastYear.set(Calendar.YEAR, firstYear.get(Calendar.YEAR) + 2);
        // The two dates are in January and December of years two apart, so totalMonths is 2 × 12 +
        // 11 + 1 = 36.
        int totalMonths = monthsBetweenTwoDates(firstYear.getTime(), lastYear.getTime());
        curMonthPositionToScrollTo = 0;

        weekList = new ArrayList<>();
        for (int i = 0; i < totalMonths; i++) {
            // firstYear is on day 1, so adding i months never clamps to the end of a shorter
            // month.
            Calendar calendar = dateAfterAmountOfMonths(firstYear.getTime(), i);
            if (calendar.get(Calendar.MONTH) == todayDay.get(Calendar.MONTH) &&
                    calendar.get(Calendar.YEAR) == todayDay.get(Calendar.YEAR)) {
                // position of the current month's first week
                curMonthPositionToScrollTo = weekList.size();
            }
            weekList.addAll(getCalendarWeeksList(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
        }
    }

    private void setupAdapter() {
        CalendarPageAdapter calendarPageAdapter = new CalendarPageAdapter(weekList, calendarItemClickListener);
        recyclerView.setAdapter(calendarPageAdapter);
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(calendarPageAdapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.scrollToPosition(curMonthPositionToScrollTo);
        // Cached events from a retained instance are applied to the new adapter. Otherwise the
        // first fetch starts, and its success callback applies the events.
        if (eventList != null) {
            setEventsOnCalendarDays();
        } else {
            fetchEventsForSport();
        }
    }

    /**
     * Cuts the month's day grid into rows of seven: positions 7, 14, 21 and so on close the
     * current row and open a new one. getCalendarListForMonth pads to a multiple of seven, so
     * every row is full. The last row is added after the loop because no later position closes it.
     */
    private List<CalendarWeekItem> getCalendarWeeksList(int month, int year) {
        List<CalendarDayItem> list = getCalendarListForMonth(month, year);
        List<CalendarWeekItem> weekItems = new ArrayList<>();
        CalendarWeekItem weekItem = new CalendarWeekItem(month, year);
        for (CalendarDayItem dayItem : list) {
            if (list.indexOf(dayItem) != 0 && list.indexOf(dayItem) % 7 == 0) {
                weekItems.add(weekItem);
                weekItem = new CalendarWeekItem(month, year);
            }
            weekItem.addDayToWeek(dayItem);
        }
        if (weekItem.getWeek().size() > 0) {
            weekItems.add(weekItem);
        }
        return weekItems;
    }

    /**
     * Produces a Sunday-first grid for one month: leading days of the previous month, every day of
     * this month, then trailing days of the next month, for a total that is a multiple of seven.
     */
    private List<CalendarDayItem> getCalendarListForMonth(int month, int year) {
        CalendarDayItem dayItem;
        List<CalendarDayItem> dayList = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        String today = DateUtils.dateToString(new Date(currentTime), "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        // DAY_OF_WEEK is 1 for Sunday, so this is the number of cells before day 1. Example: a
        // month that starts on a Wednesday (4) gets 3 leading cells.
        int dimOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int year_tmp = cal.get(Calendar.YEAR);
        String month_tmp = String.valueOf(cal.get(Calendar.MONTH) + 1);
        //Place last month's remaining days
        if (dimOffset > 0) {
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.set(Calendar.DAY_OF_MONTH, 1);
            lastMonth.set(Calendar.MONTH, month);
            lastMonth.set(Calendar.YEAR, year);
            // The month before January is December of the prior year, so both fields are set
            // explicitly.
            if (cal.get(Calendar.MONTH) == Calendar.JANUARY) {
                lastMonth.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
                lastMonth.set(Calendar.MONTH, Calendar.DECEMBER);
            } else {
                lastMonth.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
            }
            int lastMonthDaysTotal = lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            while (dimOffset > 0) {
                String date = year_tmp + "-" + (month_tmp.length() < 2 ? "0" + month_tmp : month_tmp) + "-" +
                        (dimOffset + 1 < 10 ? "0" + (dimOffset + 1) : (dimOffset + 1));
                dayItem = new CalendarDayItem();
                // Leading cells count dimOffset down, so their numbers rise to the previous
                // month's last day. Example: 3 leading cells after a 31-day month show 29, 30, 31.
                dayItem.setDay(lastMonthDaysTotal - dimOffset + 1);
                dayItem.setSameMonth(false);
                dayItem.setDate(date);
                dayList.add(dayItem);
                dimOffset--;
            }
        }
        //Place this month's days
        int dim = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int i = 0;
        while (i < dim) {
            String dayOfMonth = "" + (i + 1 < 10 ? "0" + (i + 1) : (i + 1));
            String date = year_tmp + "-" + (month_tmp.length() < 2 ? "0" + month_tmp : month_tmp) + "-" + dayOfMonth;
            dayItem = new CalendarDayItem();
            dayItem.setDay(i + 1);
            dayItem.setSameMonth(true);
            dayItem.setDate(date);
            // The day's date and today share the zero-padded yyyy-MM-dd form, so a plain string
            // compare finds today.
            if (TextUtils.equals(date, today)) {
                dayItem.setIsToday(true);
            }
            dayList.add(dayItem);
            i++;
        }
        // Trailing cells fill the last row. Example: 3 leading cells plus 30 days make 33, and 33
        // % 7 is 5, so 2 cells numbered 1 and 2 are added. These cells get no date string.
        int mod = dayList.size() % 7;
        if (mod == 0) {
            return dayList;
        } else {
            int remainder = 7 - mod;
            int next = 1;
            while (next <= remainder) {
                dayItem = new CalendarDayItem();
                dayItem.setDay(next);
                dayItem.setSameMonth(false);
                dayList.add(dayItem);
                next++;
            }
        }
        return dayList;
    }

    /**
     * Counts months inclusively at both ends and ignores days: January to December of the same
     * year gives 12.
     */
    private int monthsBetweenTwoDates(Date date1, Date date2) {
        Calendar calendar1 = new GregorianCalendar();
        calendar1.setTime(date1);
        Calendar calendar2 = new GregorianCalendar();
        calendar2.setTime(date2);
        int count = ((calendar2.get(Calendar.YEAR) - calendar1.get(Calendar.YEAR)) * 12) +
                (calendar2.get(Calendar.MONTH) - calendar1.get(Calendar.MONTH)) + 1;
        return count;
    }

    private Calendar dateAfterAmountOfMonths(Date initialDate, int months) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(initialDate);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /**
     * Merges the grid with the events in one forward pass, so both must be in ascending date
     * order. The grid is built that way, and the events are used as delivered. It works on a copy,
     * so eventList keeps every event and can be applied again.
     */
    private void setEventsOnCalendarDays() {
        if (weekList == null || weekList.size() == 0) {
            return;
        }
        List<EventDay> events = new ArrayList<>();
        events.addAll(eventList);
        if (events.size() == 0) {
            return;
        }
        boolean isReady = false;
        // The grid's start is the date string of its very first cell.
        long startingTime = DateUtils.stringToDate(weekList.get(0).getWeek().get(0).getDate(), "yyyy-MM-dd").getTime();
        // The loop also ends when the list empties, which happens if every event is older than
        // the grid start.
        while (!isReady && events.size() > 0) {
            Date date = DateUtils.stringToDate(events.get(0).getDate(), "yyyy-MM-dd");
            if (date.getTime() < startingTime) {
                events.remove(0);
            } else {
                isReady = true;
            }
        }

        for (CalendarWeekItem weekItem : weekList) {
            for (CalendarDayItem dayItem : weekItem.getWeek()) {
                // Only in-month days take markers, so padding cells never consume an event.
                if (!dayItem.isSameMonth()) {
                    continue;
                }
                // Days without a matching event are reset to EVENTS_NONE, so any earlier marking
                // from a previous fetch is cleared.
                if (events.size() > 0 && TextUtils.equals(dayItem.getDate(), events.get(0).getDate())) {
                    // The head event is consumed only on an exact date match. An event whose date
                    // matches no in-month day stays at the head and blocks every event after it.
                    addEventToDay(dayItem, events.get(0));
                    events.remove(0);
                } else {
                    dayItem.setEvent(CalendarDayItem.EVENTS_NONE);
                }
            }
        }

        // Every row is redrawn because any day's marker may have changed.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The marker is EVENTS_MINE when every event that day is for the sport, EVENTS_OTHER when
     * none are, and EVENTS_ALL when there is a mix. For example, a total of 3 with a sport count
     * of 1 gives EVENTS_ALL.
     */
    private void addEventToDay(CalendarDayItem day, EventDay event) {
        // A total of 0 also lands here, since this test comes first.
        if (event.getTotal() - event.getSport() == 0) {
            day.setEvent(CalendarDayItem.EVENTS_MINE);
        } else if (event.getTotal() - event.getSport() == event.getTotal()) {
            day.setEvent(CalendarDayItem.EVENTS_OTHER);
        } else {
            day.setEvent(CalendarDayItem.EVENTS_ALL);
        }
    }
}
