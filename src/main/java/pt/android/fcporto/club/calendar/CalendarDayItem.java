package pt.android.fcporto.club.calendar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Responsible for managing the day cells contained in CalendarFragment. You can check the
 * following states/values:
 * <ul>
 * <li>date - Full date. Example: 2017-04-15</li>
 * <li>day - The day number. Example: 15</li>
 * <li>isToday - Identify if the day is today or not.</li>
 * <li>sameMonth - Identify where the day is part of the current month or not.</li>
 * <li>event - Identify if there are events of MINE, OTHER or ALL.</li>
 * </ul>
 */
public class CalendarDayItem implements Parcelable {

    /**
     * Values used for the event field: NONE 0, MINE 1, OTHER 2, ALL 3.
     */
    public static final int EVENTS_NONE = 0;
    public static final int EVENTS_MINE = 1;
    public static final int EVENTS_OTHER = 2;
    public static final int EVENTS_ALL = 3;
    public static final Parcelable.Creator<CalendarDayItem> CREATOR = new Creator<CalendarDayItem>() {
        @Override
        public CalendarDayItem createFromParcel(Parcel source) {
            return new CalendarDayItem(source);
        }

        @Override
        public CalendarDayItem[] newArray(int size) {
            return new CalendarDayItem[size];
        }
    };
    private String date;
    private int day;
    private boolean sameMonth;
    private int event;
    private boolean isToday = false;

    public CalendarDayItem() {
        // A new cell starts with no events.
        this.event = EVENTS_NONE;
    }

    protected CalendarDayItem(Parcel in) {
        // Read order must match writeToParcel exactly: date, day, isToday, sameMonth, event.
        this.date = in.readString();
        this.day = in.readInt();
        this.isToday = in.readByte() != 0;
        this.sameMonth = in.readByte() != 0;
        this.event = in.readInt();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isSameMonth() {
        return sameMonth;
    }

    public void setSameMonth(boolean sameMonth) {
        this.sameMonth = sameMonth;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setIsToday(boolean isToday) {
        this.isToday = isToday;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.day);
        // Booleans are stored as a byte, 1 for true and 0 for false, matching the != 0 check on
        // read.
        dest.writeByte(this.isToday ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sameMonth ? (byte) 1 : (byte) 0);
        dest.writeInt(this.event);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
