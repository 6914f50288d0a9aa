/*
 * Shows a list of fixtures as RecyclerView rows, one per match, grouped under sticky day headers
 * whose id is the fixture time cut down to a whole day in epoch milliseconds. onBindViewHolder
 * fills each row through a chain of bind helpers: hour and teams, competition text, place,
 * broadcaster, sport icon and an add-to-calendar button. The button's look depends on mEvents, a
 * separate list of locally saved events. The host replaces, extends or trims that list through
 * enableEvents, addEvent and removeEvent, and each of these redraws the whole list. Tapping the
 * button for a game that is not yet saved hands the fixture to the EventsInterface, while tapping
 * the row goes to the OnItemClickListener.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.club.calendar.EventsFragment;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.LocalEvents;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.EndlessRecyclerOnScrollListener;
import pt.android.fcporto.utils.StickyHeaderAdapter;

public class CalendarEventsAdapter extends RecyclerView.Adapter<CalendarEventsAdapter.ViewHolder>
        implements StickyHeaderAdapter<CalendarEventsAdapter.HeaderViewHolder>, EndlessRecyclerOnScrollListener.EndlessRecyclerInterface {

    /**
     * Receives add-to-calendar requests; when null, button taps only write a debug log.
     */
    private EventsFragment.EventsInterface mInterface;
    /**
     * Start of the day (UTC, since epoch milliseconds are cut by whole days) at construction time;
     * bindCalendar hides the button for fixtures before it. It is computed once, so an adapter
     * kept past midnight still uses the earlier day.
     */
    private long mCurrentDay;
    private List<Fixture> mFixtures;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    /**
     * Stays null until enableEvents or addEvent runs; eventsHaveGame treats null as "nothing
     * saved".
     */
    private List<LocalEvents> mEvents;

    public CalendarEventsAdapter(Context context, List<Fixture> fixtures, EventsFragment.EventsInterface eventsInterface) {
        mContext = context;
        mFixtures = fixtures;
        mInterface = eventsInterface;
        // Example: 1,000,000,000 ms gives 1,000,000,000 % 86,400,000 = 49,600,000, so mCurrentDay
        // becomes 950,400,000.
        long current = Calendar.getInstance().getTimeInMillis();
        // Truncate to the start of the day (milliseconds per day)
        current = current - (current % 86400000L);
        mCurrentDay = current;
    }

    /**
     * Copies the given elements into a new list, so later changes to the caller's list do not
     * alter what the adapter shows.
     */
    public void enableEvents(List<LocalEvents> events) {
        mEvents = new ArrayList<>();
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    public void addEvent(LocalEvents events) {
        if (mEvents == null) {
            mEvents = new ArrayList<>();
        }

        mEvents.add(events);
        notifyDataSetChanged();
    }

    /**
     * Matches by id with TextUtils.equals, so two null ids also match. Only the first match is
     * removed. The break is required because removing inside a for-each loop and then continuing
     * would throw ConcurrentModificationException. The list is redrawn even when nothing matched.
     */
    public void removeEvent(LocalEvents events) {
        if (mEvents == null) {
            return;
        }

        for (LocalEvents event : mEvents) {
            if (TextUtils.equals(event.getId(), events.getId())) {
                mEvents.remove(event);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns null only when there is no fixture list; an out-of-range position throws from
     * List.get.
     */
    @Override
    public Fixture getItem(int position) {
        if (mFixtures == null) {
            return null;
        }

        return mFixtures.get(position);
    }

    @Override
    public int getItemCount() {
        return (mFixtures == null ? 0 : mFixtures.size());
    }

    /**
     * Fixtures on the same UTC day get the same id and so share one header. Example: a fixture at
     * 1,000,000,000 ms maps to 950,400,000, the same id as any fixture up to 1,036,799,999 ms.
     * Positions past the end return -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (position >= getItemCount()) {
            return -1;
        }

        Fixture event = getItem(position);
        Date time = event.getConvertedDate();
        return time.getTime() - (time.getTime() % 86400000L);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The label is formatted from the fixture at the given position, not from the header id.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        Fixture event = getItem(position);
        headerViewHolder.headerLabel.setText(event.getDayAndMonthAndYear(headerViewHolder.itemView.getContext()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_day_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The helpers run in this order for every bind, because holders are recycled and each helper
     * must overwrite what an earlier fixture left in the views.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Fixture currentEvent = mFixtures.get(position);
        String teams = currentEvent.getHomeTeam().getShortName() + " - " + currentEvent.getAwayTeam().getShortName();

        holder.hour.setText(currentEvent.getMatchHour(holder.itemView.getContext()));
        holder.teams.setText(teams);
        bindMatchInfo(holder, currentEvent);
        bindPlace(holder, currentEvent);
        bindBroadcaster(holder, currentEvent);
        bindCompetitionIcon(holder, currentEvent);
        bindCalendar(holder, currentEvent);
    }

    /**
     * Builds an upper-case "SPORT - COMPETITION" line in the default locale, preferring the
     * sport's name over the class name. Example: sport "Futebol" and competition "Liga" give
     * "FUTEBOL - LIGA"; with no sport or class name it is just "LIGA"; with a sport but no
     * competition name it is "FUTEBOL - ".
     */
    private void bindMatchInfo(ViewHolder holder, Fixture fixture) {
        String matchInfo = "";
        String sport = "";
        Competition competition = fixture.getCompetition();
        if (competition != null) {

            if (competition.getSportClass() != null) {
                if (competition.getSportClass().getSport() != null && !TextUtils.isEmpty(competition.getSportClass().getSport().getName())) {
                    sport = competition.getSportClass().getSport().getName().toUpperCase(Locale.getDefault());
                }
                // Maybe the sport info is present already in the class
                else if (!TextUtils.isEmpty(competition.getSportClass().getName())) {
                    sport = competition.getSportClass().getName().toUpperCase(Locale.getDefault());
                }
            }

            if (!TextUtils.isEmpty(sport)) {
                matchInfo = sport + " - ";
            }

            // Get competition name/type
            if (!TextUtils.isEmpty(competition.getName())) {
                matchInfo += competition.getName().toUpperCase(Locale.getDefault());
            }

            // Populate competition top level and class name
            CharSequence competitionInfo = getCompetitionInfo(competition);
            holder.matchCompetition.setText(competitionInfo);

            // Show/Hide competition TextView based in the text of the TextView
            if (TextUtils.isEmpty(competitionInfo)) {
                holder.matchCompetition.setVisibility(View.GONE);
            } else {
                holder.matchCompetition.setVisibility(View.VISIBLE);
            }
        }

        holder.matchInfo.setText(matchInfo);
    }

    /**
     * Joins the top-level name and the class name with " - ", keeping their original case.
     * Example: "Nacional" and "Seniores" give "Nacional - Seniores", and an empty class name
     * leaves just "Nacional". A StringBuilder is returned directly as the CharSequence.
     */
    private CharSequence getCompetitionInfo(Competition competition) {
        String topLevelName = "";
        String className = null;

        if (competition.getTopLevel() != null && competition.getTopLevel().getName() != null) {
            // getName may return null, in which case the top-level part stays empty.
            topLevelName = competition.getTopLevel().getName();
        }

        StringBuilder builder = new StringBuilder(topLevelName);
        if (competition.getSportClass() != null) {
            className = competition.getSportClass().getName();
        }
        if (!TextUtils.isEmpty(className)) {
            builder.append(" - ").append(className);
        }

        return builder;
    }

    /**
     * The upper-cased place name is inserted into a placeholder string; the view is hidden when
     * the name is missing or empty.
     */
    private void bindPlace(ViewHolder holder, Fixture fixture) {
        String place = "";
        if (fixture.getPlace() != null && !TextUtils.isEmpty(fixture.getPlace().getName())) {
            place = fixture.getPlace().getName().toUpperCase(Locale.getDefault());
        }

        if (TextUtils.isEmpty(place)) {
            holder.matchPlace.setVisibility(View.GONE);
        } else {
            holder.matchPlace.setVisibility(View.VISIBLE);
            holder.matchPlace.setText(ContextProvider.getAppContext().getString(R.string.calendar_day_list_item_match_place_placeholder, place));
        }
    }

    /**
     * The view is hidden only when there is no broadcaster at all. The whole formatted string,
     * including the placeholder text, is upper-cased.
     */
    private void bindBroadcaster(ViewHolder holder, Fixture fixture) {
        if (fixture.getBroadcaster() == null) {
            holder.tvBroadcast.setVisibility(View.GONE);
        } else {
            holder.tvBroadcast.setVisibility(View.VISIBLE);
            holder.tvBroadcast.setText(ContextProvider.getAppContext().getString(R.string.calendar_day_list_item_match_tv_broadcast_placeholder,
                    fixture.getBroadcaster().getName()).toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Picks an icon URL from the sport's icon first, then from the class icon, and otherwise uses
     * an empty string.
     */
    private void bindCompetitionIcon(ViewHolder holder, Fixture fixture) {
        if (fixture.getCompetition().getSportClass() != null) {
            String icon = "";
            if (fixture.getCompetition().getSportClass().getSport() != null &&
                    fixture.getCompetition().getSportClass().getSport().getIcon() != null) {
                icon = fixture.getCompetition().getSportClass().getSport().getIcon().getUrl();
            }
            // Backup if sport is not present
            else if (fixture.getCompetition().getSportClass().getIcon() != null &&
                    fixture.getCompetition().getSportClass().getIcon().getUrl() != null) {
                icon = fixture.getCompetition().getSportClass().getIcon().getUrl();
            }
            Activity activity = null;
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }

            // Glide.with throws on a destroyed Activity, so loading is skipped for a finishing or
            // destroyed Activity and for non-Activity contexts. In those cases the icon view keeps
            // its previous image.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity).load(icon)
                        .fitCenter()
                        .placeholder(R.drawable.common_round_placeholder)
                        .into(holder.sportIcon);
            }

        } else {
            holder.sportIcon.setImageResource(R.drawable.common_round_placeholder);
        }
    }

    /**
     * The button shows for fixtures with no date or dated at or after mCurrentDay. Example: with
     * mCurrentDay 950,400,000, a fixture at 950,399,999 ms hides it. A saved game gets the remove
     * label, blue text and icon, and a light grey background; an unsaved one gets the add label
     * and white styling.
     */
    private void bindCalendar(ViewHolder holder, Fixture event) {
        Date date = event.getConvertedDate();

        if (date == null || date.getTime() >= mCurrentDay) {
            holder.addToCalendar.setVisibility(View.VISIBLE);
            ((TextView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_text))
                    .setText(eventsHaveGame(event.comparableDescription()) ?
                            mContext.getString(R.string.calendar_day_list_item_match_remove_agenda).toUpperCase(Locale.getDefault()) :
                            mContext.getString(R.string.calendar_day_list_item_match_add_agenda).toUpperCase(Locale.getDefault()));

            ((TextView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_text))
                    .setTextColor(eventsHaveGame(event.comparableDescription()) ?
                            ColorUtils.getColorStateList(mContext, R.color.blue_normal) :
                            ColorUtils.getColorStateList(mContext, R.color.white));


            ((ImageView) holder.addToCalendar.findViewById(R.id.calendar_day_list_item_match_add_agenda_icon)).setImageResource(eventsHaveGame(event.comparableDescription()) ?
                    R.drawable.calendar_icon_blue :
                    R.drawable.calendar_icon_white);


            holder.addToCalendar.setBackgroundResource(eventsHaveGame(event.comparableDescription()) ?
                    R.drawable.selector_light_grey_rounded_rectangle :
                    R.drawable.selector_blue_rounded_rectangle);

            // Saved state is checked again at tap time, since mEvents may have changed after this
            // row was bound. Tapping an already saved game does nothing here.
            holder.addToCalendar.setOnClickListener(view -> {
                if (mInterface != null) {
                    if (!eventsHaveGame(event.comparableDescription())) {
                        mInterface.addEvent(event);
                    }
                } else {
                    Log.d(Globals.TAG_ERROR, "EventsInterface not implemented");
                }

            });
        } else {
            holder.addToCalendar.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Linear scan; matching is left to LocalEvents.isSame against the fixture's
     * comparableDescription.
     */
    private boolean eventsHaveGame(String id) {
        if (mEvents == null) {
            return false;
        }
        for (LocalEvents event : mEvents) {
            if (event.isSame(id)) {
                return true;
            }
        }

        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the row's views. A tap on the whole row passes getAdapterPosition, which is
     * RecyclerView.NO_POSITION (-1) if the row was removed from the data before the tap.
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

        ViewHolder(View itemView) {
            super(itemView);
            hour = itemView.findViewById(R.id.calendar_day_list_item_match_hour);
            sportIcon = itemView.findViewById(R.id.calendar_day_list_item_match_sports_icon);
            teams = itemView.findViewById(R.id.calendar_day_list_item_match_teams);
            matchCompetition = itemView.findViewById(R.id.calendar_day_list_item_match_competition);
            matchInfo = itemView.findViewById(R.id.calendar_day_list_item_match_info);
            matchPlace = itemView.findViewById(R.id.calendar_day_list_item_match_place);
            tvBroadcast = itemView.findViewById(R.id.calendar_day_list_item_match_tv_broadcast);
            addToCalendar = itemView.findViewById(R.id.calendar_day_list_item_match_add_agenda);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerLabel;

        HeaderViewHolder(View headerView) {
            super(headerView);
            headerLabel = headerView.findViewById(R.id.common_list_item_header_label);
        }
    }
}
