/*
 * Shows a month calendar as a list of week rows, each a fixed layout of seven day cells, under
 * sticky headers that name the month and year. Each CalendarWeekItem supplies the days, and
 * setupView styles each cell by whether it belongs to the shown month, whether it is today, and
 * which event bullet applies. A click is wired to OnCalendarItemClick only for in-month days that
 * have events. Text colours are looked up once when the class loads.
 */
package pt.android.fcporto.club.calendar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.club.calendar.CalendarDayItem;
import pt.android.fcporto.club.calendar.CalendarFragment;
import pt.android.fcporto.club.calendar.CalendarWeekItem;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.StickyHeaderAdapter;

public class CalendarPageAdapter extends RecyclerView.Adapter<CalendarPageAdapter.ViewHolder>
        implements StickyHeaderAdapter<CalendarPageAdapter.CalendarPageHeaderViewHolder> {

    /**
     * Static fields are resolved when the class loads, so ContextProvider must already hold the
     * app context before this adapter is first used.
     */
    private static final int COLOR_WHITE = ColorUtils.getColor(ContextProvider.getAppContext(), R.color.white);
    private static final int COLOR_BLACK = ColorUtils.getColor(ContextProvider.getAppContext(), R.color.black);

    private List<CalendarWeekItem> weeksList;
    private CalendarFragment.OnCalendarItemClick itemClickListener;

    public CalendarPageAdapter(List<CalendarWeekItem> weeksList, CalendarFragment.OnCalendarItemClick itemClickListener) {
        this.weeksList = weeksList;
        this.itemClickListener = itemClickListener;
    }

    public CalendarWeekItem getItem(int position) {
        if (weeksList == null) {
            return null;
        }

        return weeksList.get(position);
    }

    /**
     * The id is (month index + 1) × year, so every week row of one month and year shares a header.
     * Example: month index 2 in year Y gives 3Y. Null items and empty weeks return -1.
     */
    @Override
    public long getHeaderId(int position) {
        CalendarWeekItem weekItem = getItem(position);
        if (weekItem == null || weekItem.getWeek().size() == 0) {
            return -1;
        }
        return (weekItem.getMonth() + 1) * weekItem.getYear();
    }

    @Override
    public CalendarPageHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_list_item_header, parent, false);
        return new CalendarPageHeaderViewHolder(view);
    }

    /**
     * The month index is used directly in calendar_month_array, so it is 0-based, consistent with
     * the +1 in getHeaderId.
     */
    @Override
    public void onBindHeaderViewHolder(CalendarPageHeaderViewHolder headerViewHolder, int position) {
        CalendarWeekItem weekItem = getItem(position);

        String month_string = ContextProvider.getAppContext().getResources().getStringArray(R.array.calendar_month_array)[weekItem.getMonth()];

        headerViewHolder.headerLabel.setText(month_string + " " + String.valueOf(weekItem.getYear()));
    }

    @Override
    public int getItemCount() {
        return (weeksList == null ? 0 : weeksList.size());
    }

    @Override
    public CalendarPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_page_week_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Expects at least seven days per week; indices 0 to 6 fill day1 to day7 in order.
     */
    @Override
    public void onBindViewHolder(CalendarPageAdapter.ViewHolder holder, int position) {
        CalendarWeekItem weekItem = getItem(position);

        setupView(weekItem.getWeek().get(0), holder.day1);
        setupView(weekItem.getWeek().get(1), holder.day2);
        setupView(weekItem.getWeek().get(2), holder.day3);
        setupView(weekItem.getWeek().get(3), holder.day4);
        setupView(weekItem.getWeek().get(4), holder.day5);
        setupView(weekItem.getWeek().get(5), holder.day6);
        setupView(weekItem.getWeek().get(6), holder.day7);
    }

    /**
     * Days outside the shown month are dimmed to 0.3 alpha with black text and no background.
     * Today within the month gets the visible background and white text. Every branch sets alpha,
     * background visibility and colour, because cells are recycled. INVISIBLE rather than GONE
     * keeps each cell's size.
     */
    private void setupView(final CalendarDayItem dayItem, View dayLayout) {
        ((TextView) dayLayout.findViewById(R.id.calendar_item_day)).setText(String.valueOf(dayItem.getDay()));

        if (dayItem.isSameMonth()) {
            dayLayout.findViewById(R.id.calendar_item_day).setAlpha(1);
            if (dayItem.isToday()) {
                dayLayout.findViewById(R.id.calendar_item_day_background).setVisibility(View.VISIBLE);
                ((TextView) dayLayout.findViewById(R.id.calendar_item_day)).setTextColor(COLOR_WHITE);
            } else {
                dayLayout.findViewById(R.id.calendar_item_day_background).setVisibility(View.INVISIBLE);
                ((TextView) dayLayout.findViewById(R.id.calendar_item_day)).setTextColor(COLOR_BLACK);
            }
        } else {
            dayLayout.findViewById(R.id.calendar_item_day).setAlpha((float) 0.3);
            dayLayout.findViewById(R.id.calendar_item_day_background).setVisibility(View.INVISIBLE);
            ((TextView) dayLayout.findViewById(R.id.calendar_item_day)).setTextColor(COLOR_BLACK);
        }

        // Picks the bullet drawable for the day's event kind; any other value clears the dot with
        // resource 0.
        switch (dayItem.getEvent()) {
            case CalendarDayItem.EVENTS_ALL:
                dayLayout.findViewById(R.id.calendar_item_dot).setBackgroundResource(R.drawable.calendar_bullet_all);
                break;
            case CalendarDayItem.EVENTS_MINE:
                dayLayout.findViewById(R.id.calendar_item_dot).setBackgroundResource(R.drawable.calendar_bullet_mine);
                break;
            case CalendarDayItem.EVENTS_OTHER:
                dayLayout.findViewById(R.id.calendar_item_dot).setBackgroundResource(R.drawable.calendar_bullet_other);
                break;
            default:
                dayLayout.findViewById(R.id.calendar_item_dot).setBackgroundResource(0);
                break;
        }

        // A cell gets a listener only when it is in the shown month and has an event other than
        // EVENTS_NONE.
        if (!dayItem.isSameMonth() || dayItem.getEvent() == CalendarDayItem.EVENTS_NONE) {
            dayLayout.setClickable(false);
        } else {
            dayLayout.setClickable(true);
            dayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(dayItem);
                    }
                }
            });
        }
    }

    /**
     * The seven cell views follow the order of getWeek().
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View day1;
        View day2;
        View day3;
        View day4;
        View day5;
        View day6;
        View day7;

        ViewHolder(View itemView) {
            super(itemView);
            this.day1 = itemView.findViewById(R.id.calendar_page_week_day_1);
            this.day2 = itemView.findViewById(R.id.calendar_page_week_day_2);
            this.day3 = itemView.findViewById(R.id.calendar_page_week_day_3);
            this.day4 = itemView.findViewById(R.id.calendar_page_week_day_4);
            this.day5 = itemView.findViewById(R.id.calendar_page_week_day_5);
            this.day6 = itemView.findViewById(R.id.calendar_page_week_day_6);
            this.day7 = itemView.findViewById(R.id.calendar_page_week_day_7);
        }
    }

    static class CalendarPageHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerLabel;

        CalendarPageHeaderViewHolder(View headerView) {
            super(headerView);
            headerLabel = headerView.findViewById(R.id.common_list_item_header_label);
        }
    }
}
