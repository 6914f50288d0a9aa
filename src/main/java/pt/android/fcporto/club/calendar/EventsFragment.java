/*
 * Shows a paged, scrollable list of fixtures and switches a ViewFlipper between its loading,
 * network-error, empty and content children. fetchEventsForSport loads the first page; if it is
 * non-empty, setupAdapter binds it, attaches an endless-scroll listener and scrolls to the next
 * game that is not over. The listener calls loadMoreEventsForSport, which uses the first or last
 * fixture's id as a pivot to prepend or append a page to calendarEventsList. Tapping a row opens
 * GameAreaActivity. The adapter's add callback stores its fixture in fixtureToPush and sends it to
 * the device calendar through an insert intent.
 */
package pt.android.fcporto.club.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.calendar.adapters.CalendarEventsAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.EndlessRecyclerOnScrollListener;
import pt.android.fcporto.utils.StickyHeaderDecoration;

public class EventsFragment extends Fragment {

    /**
     * Handed to CalendarEventsAdapter, which calls it to ask for a fixture to be added to the
     * device calendar.
     */
    public interface EventsInterface {
        void addEvent(Fixture fixture);
    }

    /**
     * Fixtures in display order, passed to the adapter; page loads insert into this list in place
     * and then notify the adapter of the inserted range.
     */
    private List<Fixture> calendarEventsList;
    private RecyclerView recyclerView;
    private View loading;
    private View networkError;
    private View noContent;
    private ViewFlipper viewFlipper;
    private CalendarEventsAdapter eventsAdapter;

    //Add To Calendar
    private Fixture fixtureToPush = null;

    private EventsInterface eventsInterface = new EventsInterface() {
        @Override
        public void addEvent(Fixture fixture) {
            fixtureToPush = fixture;
            pushEventToCalendar();
        }
    };
    private CalendarEventsAdapter.OnItemClickListener itemClickListener = new CalendarEventsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(getActivity(), GameAreaActivity.class);
            // The fixture is taken from the adapter by position, so it accounts for any pages
            // prepended since binding.
            CalendarEventsAdapter adapter = (CalendarEventsAdapter) recyclerView.getAdapter();
            intent.putExtra("game_area_activity:fixture", adapter.getItem(position));
            startActivity(intent);
        }
    };

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.events_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setContent();
        showLoading();
        setRetainInstance(true);
    }

    private void initView() {
        final View view = getView();
        if (view == null) {
            return;
        }
        viewFlipper = view.findViewById(R.id.events_flipper);
        recyclerView = view.findViewById(R.id.events_recycler_view);
        loading = view.findViewById(R.id.loading);
        networkError = view.findViewById(R.id.events_network);
        noContent = view.findViewById(R.id.events_no_content);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setContent() {
        // The error and empty screens both retry the first-page fetch when tapped.
        networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchEventsForSport();
            }
        });
        noContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchEventsForSport();
            }
        });
        fetchEventsForSport();
    }

    private void fetchEventsForSport() {
        showLoading();
        // Both pivots are null, so this asks for the first page, and a success replaces the whole
        // list.
        ClubClient.getInstance().listEvents(null, null, Globals.PAGINATION_LIMIT, Calendar.getInstance().getTimeZone().getID(),
                "broadcaster,place,sport,sport_class", "fixtures").enqueue(new TargaryanCallback<BaseModel<List<Fixture>>>() {
            @Override
            public void onSuccess(BaseModel<List<Fixture>> result) {
                if (calendarEventsList == null) {
                    calendarEventsList = new ArrayList<>();
                }
                calendarEventsList.clear();
                calendarEventsList.addAll(new ArrayList<Fixture>(result.getData()));
                // An empty page shows the no-content child and builds no adapter, so endless
                // loading is never attached.
                if (calendarEventsList.isEmpty()) {
                    showNoContent();
                    return;
                }
                setupAdapter();
            }

            @Override
            public void onFailure(ResponseError error) {
                if (calendarEventsList == null) {
                    calendarEventsList = new ArrayList<>();
                }
                calendarEventsList.clear();
                showNetwork();
            }
        });
    }

    private void loadMoreEventsForSport(final EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION orientation) {
        String pivot_before = null;
        String pivot_after = null;
        // TOP pages end before the first fixture's id, and any other orientation starts after the
        // last one's. The list is non-empty here because the scroll listener is attached only in
        // setupAdapter, which runs only after a non-empty first page.
        if (orientation == EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION.TOP) {
            pivot_before = calendarEventsList.get(0).getId();
        } else {
            pivot_after = calendarEventsList.get((calendarEventsList.size() - 1)).getId();
        }
        ClubClient.getInstance().listEvents(pivot_before, pivot_after, Globals.PAGINATION_LIMIT, Calendar.getInstance().getTimeZone().getID(),
                "broadcaster,place,sport,sport_class", "fixtures").enqueue(new TargaryanCallback<BaseModel<List<Fixture>>>() {
            @Override
            public void onSuccess(BaseModel<List<Fixture>> result) {
                if (orientation == EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION.BOTTOM) {
                    // When appending, new rows start at the old size. Example: 20 fixtures plus a
                    // page of 10 insert positions 20 to 29 and rebind row 19, the row that was
                    // last before.
                    int size = calendarEventsList.size();
                    calendarEventsList.addAll(result.getData());
                    eventsAdapter.notifyItemRangeInserted(size, result.getData().size());
                    eventsAdapter.notifyItemChanged(size - 1);
                } else {
                    // Prepending moves every existing row down by the page size.
                    calendarEventsList.addAll(0, result.getData());
                    eventsAdapter.notifyItemRangeInserted(0, result.getData().size());
                }
            }

            // A failed page leaves the list and the adapter as they were.
            @Override
            public void onFailure(ResponseError error) {

            }
        });
    }

    private void setupAdapter() {
        // The fetch callback may arrive after the fragment has left the screen. Then no adapter is
        // built, and the flipper keeps the child it is showing.
        if (getActivity() == null || !isVisible()) {
            return;
        }
        eventsAdapter = new CalendarEventsAdapter(getContext(), calendarEventsList, eventsInterface);
        eventsAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(eventsAdapter);
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(eventsAdapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(((LinearLayoutManager) recyclerView.getLayoutManager()), eventsAdapter) {
            @Override
            public void onLoadMore(EndlessRecyclerOnScrollListener.ENDLESS_ORIENTATION orientation) {
                loadMoreEventsForSport(orientation);
            }
        });
        Fixture nextGame = getNextGame();
        // indexOf gives -1 when getNextGame returns null, and scrollToGame ignores that.
        scrollToGame(this.calendarEventsList.indexOf(nextGame));
        showContent();
    }

    /**
     * Returns the first fixture in list order whose start plus GAME_TIME_MS is still ahead of now,
     * meaning it is not over, and flags it. The flag is set on the object, so it shows once
     * scrollToGame rebinds that row.
     */
    private Fixture getNextGame() {
        long now = System.currentTimeMillis();
        for (Fixture fixture : this.calendarEventsList) {
            long gameTime = DateUtils.stringToDate(fixture.getDate(), "yyyy-MM-dd HH:mm").getTime();
            if (now < gameTime + Globals.GAME_TIME_MS) {
                fixture.setIsNextGame(true);
                return fixture;
            }
        }
        return null;
    }

    private void scrollToGame(int pos) {
        // Position 0 is already at the top, so only later positions scroll. The target is one row
        // earlier so the fixture before stays in view; for example, pos 5 scrolls to 4.
        if (pos > 0) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyItemChanged(pos);
            recyclerView.scrollToPosition(Math.max(0, pos - 1));
            recyclerView.requestLayout();
        }
    }

    private void showLoading() {
        // Children 0 to 3 are loading, network error, no content and content. The loading view's
        // background must be an AnimationDrawable, and it runs only while child 0 shows.
        this.viewFlipper.setDisplayedChild(0);
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();
    }

    private void showNetwork() {
        this.viewFlipper.setDisplayedChild(1);
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.stop();
    }

    private void showNoContent() {
        this.viewFlipper.setDisplayedChild(2);
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.stop();
    }

    private void showContent() {
        this.viewFlipper.setDisplayedChild(3);
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.stop();
    }

    private void pushEventToCalendar() {
        if (fixtureToPush == null) {
            return;
        }
        String fixture_place = "";
        if (fixtureToPush.getPlace() != null) {
            fixture_place = fixtureToPush.getPlace().getName();
        }

        // A fixture without a time offset is all-day: its date is parsed without a time, and it
        // lasts P86400S, which is 24 hours in seconds, instead of carrying an end time. A timed
        // fixture ends GAME_TIME_MS after its start.
        boolean allDay = !fixtureToPush.applyTimeOffset();
        Date fixture_start_date = DateUtils.stringToDate(fixtureToPush.getDate(),
                fixtureToPush.applyTimeOffset() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        long startMillis = fixture_start_date.getTime();
        long endMillis = startMillis + Globals.GAME_TIME_MS;
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.Events.TITLE, fixtureToPush.getMatchTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, fixtureToPush.getCompetitionName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, fixture_place)
                .putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (allDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            intent.putExtra(CalendarContract.Events.DURATION, "P86400S");
        } else {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        }
        // ActivityNotFoundException means no app handles the insert. In that case analytics is
        // skipped only when the fragment's view is gone; otherwise it is still sent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (getView() == null) {
                return;
            }
        }
        //Send Calendar Event Analytic
        GAnalytics.sendEvent("CalendarDay", "Add to Calendar");
    }
}
