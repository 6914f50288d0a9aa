package pt.android.fcporto.club.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the month grid: up to seven days, with the month (0-based) and year it belongs to.
 */
public class CalendarWeekItem {

    private final int month;
    private final int year;
    /**
     * Seven is only a capacity hint; addDayToWeek does not stop an eighth day.
     */
    private final List<CalendarDayItem> week = new ArrayList<>(7);

    public CalendarWeekItem(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public void addDayToWeek(CalendarDayItem day) {
        week.add(day);
    }

    /**
     * This is the live list, so changes made by callers change this week.
     */
    public List<CalendarDayItem> getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
