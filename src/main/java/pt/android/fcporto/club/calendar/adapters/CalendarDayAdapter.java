/*
 * Shows one day's fixtures as RecyclerView rows: onBindViewHolder fills each row from a Fixture
 * through the bind helpers for match info, place, broadcast, sport icon and the calendar button. A
 * separate list of LocalEvents is kept through enableEvents, addEvent and removeEvent. It is
 * compared with each fixture's current and legacy comparable descriptions to choose between the
 * add and remove look of the calendar button. Every change to that list calls
 * notifyDataSetChanged, so all rows are bound again. A tap on the button passes a fixture that
 * isn't stored yet to the CalendarInterface, and a tap on the row passes its position to the
 * OnItemClickListener.
 */
package pt.android.fcporto.club.calendar.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.club.calendar.CalendarDayActivity;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.LocalEvents;
import pt.android.fcporto.utils.ColorUtils;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Fixture}.
 */
public class CalendarDayAdapter extends RecyclerView.Adapter<CalendarDayAdapter.ViewHolder> {

    /**
     * Used for the button's strings and colours, and for Glide, but only when it is an Activity.
     */
    private Context mContext;
    /**
     * Kept as passed in; null counts as an empty list, so getItemCount returns 0 and getItem
     * returns null.
     */
    private List<Fixture> mFixtures;
    /**
     * Null until enableEvents or addEvent runs. While null, no fixture counts as stored, so every
     * upcoming row shows the add state.
     */
    private List<LocalEvents> mEvents;
    /**
     * May be null, in which case a calendar-button tap is only logged.
     */
    private CalendarDayActivity.CalendarInterface mInterface;
    /**
     * Set once in the constructor; when true, every row hides the calendar button.
     */
    private boolean mPastDay;

    /**
     * Read only when a tap happens, so setting it after rows are bound still takes effect for
     * them.
     */
    private OnItemClickListener mItemClickListener;


    public CalendarDayAdapter(Context context,
                              List<Fixture> fixtures,
                              CalendarDayActivity.CalendarInterface anInterface,
                              boolean isPastDay) {
        mContext = context;
        mFixtures = fixtures;
        mInterface = anInterface;
        mPastDay = isPastDay;
    }

    /**
     * Copies into a new list, so later addEvent and removeEvent calls leave the caller's list
     * alone; any earlier events are replaced.
     */
    public void enableEvents(List<LocalEvents> events) {
        mEvents = new ArrayList<>();
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    /**
     * Appends without a duplicate check and creates the list on first use.
     */
    public void addEvent(LocalEvents event) {
        if (mEvents == null) {
            mEvents = new ArrayList<>();
        }
        mEvents.add(event);
        notifyDataSetChanged();
    }

    /**
     * Matches on id with TextUtils.equals and removes only the first match. The break is required
     * because removing during the for-each and then iterating on would throw
     * ConcurrentModificationException. The rows are redrawn even when nothing matched.
     */
    public void removeEvent(LocalEvents calendarEventsInfo) {
        if (mEvents == null) return;
        for (LocalEvents event : mEvents) {
            if (TextUtils.equals(event.getId(), calendarEventsInfo.getId())) {
                mEvents.remove(event);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public Fixture getItem(int pos) {
        if (mFixtures == null) {
            return null;
        }

        // Out-of-range positions throw from List.get.
        return mFixtures.get(pos);
    }

    @Override
    public int getItemCount() {
        return mFixtures == null ? 0 : mFixtures.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot as false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_day_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Fixture fixture = mFixtures.get(position);
        // Short names joined with a dash, e.g. "ABC" and "XYZ" give "ABC - XYZ".
        String teamsInfo = fixture.getHomeTeam().getShortName() + " - "
                + fixture.getAwayTeam().getShortName();
        // Set hour
        holder.hour.setText(fixture.getMatchHour(holder.itemView.getContext()));
        // Set teams
        holder.teams.setText(teamsInfo);
        // Set other information
        bindMatchInfo(holder, fixture);
        // Set match place
        bindPlace(holder, fixture);
        // Set match broadcast
        bindBroadcast(holder, fixture);
        // Set competition icon
        bindCompetitionIcon(holder, fixture);
        // Set add to calendar
        bindCalendar(holder, fixture);
    }

    // region Bind

    private void bindMatchInfo(final ViewHolder holder, Fixture fixture) {
        // Get competition info
        Competition competition = fixture.getCompetition();
        // Both labels stay empty when the competition is null, so matchInfo is cleared and
        // matchCompetition is not touched.
        String sport = "";
        String sportCompetition = "";
        if (competition != null) {
            // Sport
            if (competition.getSportClass() != null) {
                // The sport's own name is preferred and the sport class name is the fallback;
                // either one is upper-cased in the default locale.
                if (competition.getSportClass().getSport() != null
                        && !TextUtils.isEmpty(competition.getSportClass().getSport().getName())) {
                    sport = competition.getSportClass().getSport().getName().toUpperCase(Locale.getDefault());
                } else if (!TextUtils.isEmpty(competition.getSportClass().getName())) {
                    sport = competition.getSportClass().getName().toUpperCase(Locale.getDefault());
                }
            }
            // E.g. sport "Handball" and competition "Cup" give "HANDBALL - CUP". With no sport
            // this is just "CUP", and with a sport but no competition name it is "HANDBALL - ".
            sportCompetition = TextUtils.isEmpty(sport) ? "" : sport + " - ";
            // Competition
            if (!TextUtils.isEmpty(competition.getName())) {
                sportCompetition += competition.getName().toUpperCase(Locale.getDefault());
            }

            // Set other info
            CharSequence competitionInfo = getCompetitionInfo(competition);
            holder.matchCompetition.setText(competitionInfo);
            // Both branches set visibility, so a recycled row never keeps the previous fixture's
            // state.
            if (TextUtils.isEmpty(competitionInfo)) {
                holder.matchCompetition.setVisibility(View.GONE);
            } else {
                holder.matchCompetition.setVisibility(View.VISIBLE);
            }
        }
        holder.matchInfo.setText(sportCompetition);
    }

    /**
     * Top-level name, then " - " and the class name if there is one. E.g. "Senior" and "Men" give
     * "Senior - Men", only "Men" gives " - Men", and neither gives an empty value, which hides the
     * view.
     */
    private CharSequence getCompetitionInfo(Competition competition) {
        String topLevel = competition.getTopLevel() != null && competition.getTopLevel().getName() != null
                ? competition.getTopLevel().getName() : "";
        StringBuilder stringBuilder = new StringBuilder(topLevel);
        String className = competition.getSportClass() != null ? competition.getSportClass().getName() : "";
        if (!TextUtils.isEmpty(className)) {
            stringBuilder.append(" - ").append(className);
        }
        return stringBuilder;
    }

    private void bindPlace(final ViewHolder holder, Fixture fixture) {
        // Upper-cased and inserted into the place string resource taken from the application
        // context; the view is hidden when there is no name.
        String placeName = "";
        if (fixture.getPlace() != null && !TextUtils.isEmpty(fixture.getPlace().getName())) {
            placeName = fixture.getPlace().getName().toUpperCase(Locale.getDefault());
        }
        if (TextUtils.isEmpty(placeName)) {
            holder.matchPlace.setVisibility(View.GONE);
        } else {
            holder.matchPlace.setVisibility(View.VISIBLE);
            holder.matchPlace.setText(ContextProvider.getAppContext().getString(R.string.calendar_day_list_item_match_place_placeholder, placeName));
        }
    }

    private void bindBroadcast(final ViewHolder holder, Fixture fixture) {
        // Whether a broadcaster exists decides visibility. The whole formatted string, resource
        // text included, is upper-cased.
        if (fixture.getBroadcaster() == null) {
            holder.tvBroadcast.setVisibility(View.GONE);
        } else {
            holder.tvBroadcast.setVisibility(View.VISIBLE);
            String broadcast = ContextProvider.getAppContext().getString(R.string.calendar_day_list_item_match_tv_broadcast_placeholder, fixture.getBroadcaster().getName()).toUpperCase(Locale.getDefault());
            holder.tvBroadcast.setText(broadcast);
        }
    }

    private void bindCompetitionIcon(final ViewHolder holder, Fixture fixture) {
        if (fixture.getCompetition().getSportClass() != null) {
            // The sport's icon URL is preferred and the sport class icon is the fallback; if
            // neither has one, the URL stays empty.
            String url = "";
            if (fixture.getCompetition().getSportClass().getSport() != null
                    && fixture.getCompetition().getSportClass().getSport().getIcon() != null) {
                url = fixture.getCompetition().getSportClass().getSport().getIcon().getUrl();
            } else if (fixture.getCompetition().getSportClass().getIcon() != null
                    && fixture.getCompetition().getSportClass().getIcon().getUrl() != null) {
                url = fixture.getCompetition().getSportClass().getIcon().getUrl();
            }
            Activity activity = null;
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            // Glide is skipped if mContext is not an Activity, or if it is finishing or destroyed;
            // the ImageView then keeps what it showed before.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity)
                        .load(url)
                        .fitCenter()
                        .placeholder(R.drawable.common_round_placeholder)
                        .into(holder.sportIcon);
            }
        } else {
            // With no sport class, no load is made and the placeholder is set directly.
            holder.sportIcon.setImageResource(R.drawable.common_round_placeholder);
        }
    }

    private void bindCalendar(final ViewHolder holder, Fixture fixture) {
        // The four expressions below repeat one test: the fixture counts as stored when its
        // current or legacy comparable description matches an event. Stored gives the remove text
        // in blue, the blue icon and a light grey background; not stored gives the add text in
        // white, the white icon and a blue background.
        if (mPastDay) {
            // Not possible to add to calendar if in the past
            holder.addToCalendar.setVisibility(View.GONE);
        } else {

            ((TextView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_text))
                    .setText(eventsHaveGame(fixture.comparableDescription()) || eventsHaveGame(fixture.comparableDescriptionLegacy())
                            ? mContext.getString(R.string.calendar_day_list_item_match_remove_agenda).toUpperCase(Locale.getDefault())
                            : mContext.getString(R.string.calendar_day_list_item_match_add_agenda).toUpperCase(Locale.getDefault()));
            ((TextView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_text))
                    .setTextColor(eventsHaveGame(fixture.comparableDescription()) || eventsHaveGame(fixture.comparableDescriptionLegacy())
                            ? ColorUtils.getColorStateList(mContext, R.color.blue_normal)
                            : ColorUtils.getColorStateList(mContext, R.color.white));
            ((ImageView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_icon))
                    .setImageResource(eventsHaveGame(fixture.comparableDescription()) || eventsHaveGame(fixture.comparableDescriptionLegacy())
                            ? R.drawable.calendar_icon_blue
                            : R.drawable.calendar_icon_white);
            holder.addToCalendar
                    .setBackgroundResource(eventsHaveGame(fixture.comparableDescription()) || eventsHaveGame(fixture.comparableDescriptionLegacy())
                            ? R.drawable.selector_light_grey_rounded_rectangle
                            : R.drawable.selector_blue_rounded_rectangle);
            // A fixture already stored under either description is not added again, as in the
            // "remove" state above. Without an interface the click is only logged.
            holder.addToCalendar.setOnClickListener(view -> {
                // The stored check runs again at tap time, so events added after the row was bound
                // are taken into account.
                if (mInterface != null) {
                    if (!eventsHaveGame(fixture.comparableDescription()) && !eventsHaveGame(fixture.comparableDescriptionLegacy())) {
                        mInterface.addEvent(fixture);
                    }
                } else {
                    Log.d(Globals.TAG_ERROR, "CalendarInterface not implemented");
                }
            });
        }
    }

    // endregion

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; null turns row taps off.
        mItemClickListener = listener;
    }

    /**
     * Linear scan using LocalEvents.isSame; a null list gives false. Each bind of an upcoming row
     * calls this up to eight times.
     */
    private boolean eventsHaveGame(String comparableDescription) {
        if (mEvents != null) {
            for (LocalEvents event : mEvents) {
                if (event.isSame(comparableDescription)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same search as eventsHaveGame, but returns the first matching event, or null when none
     * matches or the list is null.
     */
    private LocalEvents getEvent(String comparableDescription) {
        if (mEvents != null) {
            for (LocalEvents event : mEvents) {
                if (event.isSame(comparableDescription)) {
                    return event;
                }
            }
        }

        return null;
    }

    /**
     * Inner (non-static) so onClick can read the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView hour;
        ImageView sportIcon;
        TextView teams;
        TextView matchCompetition;
        TextView matchInfo;
        TextView matchPlace;
        TextView tvBroadcast;
        LinearLayout addToCalendar;

        ViewHolder(View v) {
            super(v);
            hour = v.findViewById(R.id.calendar_day_list_item_match_hour);
            sportIcon = v.findViewById(R.id.calendar_day_list_item_match_sports_icon);
            teams = v.findViewById(R.id.calendar_day_list_item_match_teams);
            matchCompetition = v.findViewById(R.id.calendar_day_list_item_match_competition);
            matchInfo = v.findViewById(R.id.calendar_day_list_item_match_info);
            matchPlace = v.findViewById(R.id.calendar_day_list_item_match_place);
            tvBroadcast = v.findViewById(R.id.calendar_day_list_item_match_tv_broadcast);
            addToCalendar = v.findViewById(R.id.calendar_day_list_item_match_add_agenda);
            // The whole row is the click target; the calendar button gets its own listener in
            // bindCalendar.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is
                // changing; it is passed on without a check.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
