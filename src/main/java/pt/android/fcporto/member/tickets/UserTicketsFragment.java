package pt.android.fcporto.member.tickets;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.member.MemberClient;
import pt.android.fcporto.member.tickets.adapter.TicketsAdapter;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.ShortcutUtils;
import pt.android.fcporto.utils.SmoothScrollerLinearLayoutManager;
import pt.android.fcporto.utils.StickyHeaderDecoration;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.wearcom.WearUtils;
import pt.fenvenor.utils.TPSettingsUtils;

public class UserTicketsFragment extends Fragment implements View.OnClickListener,
        TicketsAdapter.OnItemClickListener {

    private static final String TIMELINE_DATE_FORMAT = "yyyy-MM-dd HH:mm" + ":ss";

    private static final int FLIPPER_POSITION_LOADING = 0;
    private static final int FLIPPER_POSITION_CONTENT = 1;
    private static final int FLIPPER_POSITION_NO_NETWORK = 2;
    private static final int FLIPPER_POSITION_GENERIC_ERROR = 3;
    private static final int FLIPPER_POSITION_EMPTY_VIEW = 4;

    private ViewFlipper mViewFlipper;
    private View mLoading;
    private RecyclerView mRecyclerView;

    private String mTimeLineDate;

    private StickyHeaderDecoration mHeaderDecorator;

    private String mLastTicketId;

    private boolean mIsLoadingNextPage;

    private RecyclerView.OnScrollListener mEndlessScrollListener;

    public static UserTicketsFragment newInstance() {
        return new UserTicketsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeline date is taken once per fragment instance, so the first page and later pages
        // all query against the same moment.
        Date currentTimeStamp = new Date(System.currentTimeMillis());
        mTimeLineDate = DateUtils.dateToString(currentTimeStamp, TIMELINE_DATE_FORMAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_tickets_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoading = view.findViewById(R.id.loading);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewSwitcher);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(getActivity()));
        // The cast holds because the manager set just above is a
        // SmoothScrollerLinearLayoutManager.
        mEndlessScrollListener = new RecyclerOnScrollListener((LinearLayoutManager)
                mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        View emptyView = view.findViewById(R.id.error_layout_no_content);
        ((TextView) emptyView.findViewById(R.id.buy)).setOnClickListener(this);

        View genericErrorView = view.findViewById(R.id.error_layout_generic);
        View errorNetwork = view.findViewById(R.id.error_layout_network);

        genericErrorView.setOnClickListener(this);
        errorNetwork.setOnClickListener(this);

        // by default call for data
        fetchTickets();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Decorations are removed before the RecyclerView reference is dropped; clearDecorators
        // does nothing once it is null.
        clearDecorators();
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
            mRecyclerView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                openStoreUrl();
                break;
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchTickets();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, Ticket ticket, boolean isTicketUsed, boolean
            isTicketOffline) {
        openTicketDetail(ticket, isTicketUsed, isTicketOffline);
    }

    /**
     * Open screen with detailed information about a ticket
     *
     * @param ticket          Ticket data
     * @param isTicketUsed    true means the ticket have already been used
     * @param isTicketOffline true means the ticket is being loaded from API offline data
     */
    private void openTicketDetail(Ticket ticket, boolean isTicketUsed, boolean isTicketOffline) {
        Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
        intent.putExtra("bundle_ticket_data", ticket);
        intent.putExtra("bundle_is_ticket_used", isTicketUsed);
        intent.putExtra("bundle_ticket_offline", isTicketOffline);
        startActivity(intent);
    }

    /**
     * Open the ticket store in a custom tab
     */
    private void openStoreUrl() {
        final String storeUrlFormat = "https://www.club.example/%1$s/%2$s/%3$s?mobile_app=1";
        String storeUrl = String.format(storeUrlFormat, getString(R.string.app_lang),
                getString(R.string.store_url_suffix),
                getString(R.string.ticket_url_suffix));

        CustomTabsUtils.launchUrl(getContext(), storeUrl);
    }

    /**
     * Fetch user tickets from API
     */
    private void fetchTickets() {
        showLoading();

        // Without a stored session with a user the generic error is shown instead.
        LoginResponseModel
                loginResponseModel = TPSettingsUtils
                .getObjectFromSettings(ContextProvider.getAppContext(),
                        "preferences_v2:session", LoginResponseModel.class);

        if (loginResponseModel == null || loginResponseModel.getUser() == null) {
            showGenericError();
            return;
        }

        MemberClient.getInstance()
                .getTickets(loginResponseModel.getUser().getId(),
                        loginResponseModel.getAccessToken(),
                        mTimeLineDate,
                        "sport_class,sport,icon")
                .enqueue(new TargaryanCallback<BaseModel<ArrayList<Ticket>>>() {
            @Override
            public void onSuccess(BaseModel<ArrayList<Ticket>> response) {
                handleSuccessResponseFetchTickets(response.getData());
            }

            @Override
            public void onFailure(ResponseError error) {
                handleFailureResponse(error);
            }
        });
    }

    /**
     * Handles success for tickets
     *
     * @param tickets list of tickets
     */
    private void handleSuccessResponseFetchTickets(ArrayList<Ticket> tickets) {
        // Only a non-empty first page sets the paging cursor; an empty result leaves it unset, so
        // loadMore does nothing.
        if (!tickets.isEmpty()) {
            mLastTicketId = tickets.get(tickets.size() - 1).getId();

            // bind data
            bindDataToRecyclerView(handleDataToBind(tickets));
            hideLoading();
        } else {
            showNoContent();
        }

        // The cache is overwritten even with an empty list, so a later failure then shows the
        // error view instead of stale tickets.
        UserUtils.cacheTickets(tickets);

        // Also update tickets at wearable (if any) to keep them up to date
        WearUtils.createAndSaveTicketsWithHandheldModel(ContextProvider.getAppContext(),
                tickets);
    }

    /**
     * Handles failure for tickets
     * <p/>
     * If the request is unauthorized it clears the stored user and posts a refresh
     * authentication event. Otherwise cached tickets are shown if there are any; if not, a
     * Network Error shows the UI to try again, and anything else shows a Generic Error
     *
     * @param error response with error
     */
    private void handleFailureResponse(ResponseError error) {
        // An unauthorized response clears the stored user and leaves the loading view visible
        // while the authentication refresh is handled elsewhere.
        if (error.isUnauthorized()) {
            UserUtils.removeUserFromPreferences();
            EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
        } else {
            List<Ticket> ticketsFromCache = UserUtils.getTicketsFromCache();

            // Cached tickets are bound as they are, without the upcoming/used split or
            // placeholder, and flagged so the adapter treats them as offline data.
            if (ticketsFromCache != null && ticketsFromCache.size() > 0) {
                bindDataToRecyclerView(ticketsFromCache, true);
                hideLoading();
            } else {
                if (error.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }

        }
    }

    /**
     * Fetch more tickets from API
     */
    private void loadMore() {
        // Guards against a second page request while one is in flight and against paging before
        // the first page has set a cursor.
        if (TextUtils.isEmpty(mLastTicketId) || mIsLoadingNextPage) {
            return;
        }

        LoginResponseModel
                loginResponseModel = TPSettingsUtils
                .getObjectFromSettings(ContextProvider.getAppContext(),
                        "preferences_v2:session", LoginResponseModel.class);

        if (loginResponseModel == null || loginResponseModel.getUser() == null) {
            return;
        }


        // Set only after the session check passes, so an early return never leaves the flag stuck
        // at true.
        mIsLoadingNextPage = true;

        MemberClient.getInstance()
                .getTicketsNextPage(loginResponseModel.getUser().getId(),
                        loginResponseModel.getAccessToken(),
                        mLastTicketId,
                        mTimeLineDate,
                        "sport_class")
                .enqueue(new TargaryanCallback<BaseModel<ArrayList<Ticket>>>() {
            @Override
            public void onSuccess(BaseModel<ArrayList<Ticket>> response) {
                handleSuccessResponseLoadMore(response.getData());
                // Cleared after handling, so a scroll event fired during binding cannot start an
                // overlapping request.
                mIsLoadingNextPage = false;
            }

            @Override
            public void onFailure(ResponseError error) {
                // Any failure ends this paging attempt without changing the view; the next scroll
                // can try again.
                mIsLoadingNextPage = false;
                if (error.isUnauthorized()) {
                    UserUtils.removeUserFromPreferences();
                    EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
                }
            }
        });
    }

    /**
     * Handles success
     *
     * @param tickets list of tickets
     */
    private void handleSuccessResponseLoadMore(ArrayList<Ticket> tickets) {
        // When the fragment is no longer attached the listener is also dropped, so later scrolls
        // never request further pages.
        if (tickets.isEmpty() || !isAdded()) {
            if (mRecyclerView != null && mEndlessScrollListener != null) {
                // end list
                mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
            }

            return;
        }

        // The last ticket's id is the cursor for the next page; if the server returns a page
        // ending on the same id, nothing is appended, which prevents the same page being added
        // twice.
        String nextPageTicketId = tickets.get(tickets.size() - 1).getId();
        TicketsAdapter ticketsAdapter = (TicketsAdapter) mRecyclerView.getAdapter();
        if (!TextUtils.equals(mLastTicketId, nextPageTicketId) && ticketsAdapter != null) {

            // Initiates next page position
            mLastTicketId = nextPageTicketId;

            // New items are appended to the adapter's current list, which may already hold the
            // null placeholder and the upcoming/used split; handleDataToBind drops the null and
            // re-sorts everything so the headers are recalculated.
            List<Ticket> currentItems = ticketsAdapter.getCurrentData();

            // add new items
            currentItems.addAll(tickets);
            // recalculate headers
            bindDataToRecyclerView(handleDataToBind(currentItems));
        }
    }

    /**
     * Sort tickets into upcoming and used ones; a match that started more than 2 hours ago
     * counts as used
     *
     * @param tickets Tickets to handle
     * @return List of sorted tickets
     */
    private ArrayList<Ticket> handleDataToBind(List<Ticket> tickets) {
        ArrayList<Ticket> upcomingTickets = new ArrayList<>();
        ArrayList<Ticket> usedTickets = new ArrayList<>();

        if (tickets != null) {
            for (Ticket ticket : tickets) {
                if (ticket == null) {
                    continue;
                }

                // Match dates are parsed with minute precision, unlike the seconds-precision
                // timeline date. A date that fails to parse gives null and the ticket counts as
                // upcoming.
                Date date =
                        DateUtils.stringToDate(ticket.getMatch().getDate(), "yyyy-MM-dd HH:mm");

                // Uses the clock at bind time, so a ticket can move from upcoming to used on the
                // next load or page.
                if (date != null && date.before(new Date(System.currentTimeMillis() - Globals.GAME_TIME_MS))) {
                    usedTickets.add(ticket);
                } else {
                    upcomingTickets.add(ticket);
                }
            }
        }

        upcomingTickets.trimToSize();


        SuperActivity superActivity = (SuperActivity) getActivity();
        // The shortcut is updated only while the activity is alive, because it is created from the
        // activity context. The cast assumes the host activity is a SuperActivity.
        if (BuildUtils.hasNougatMR1() && superActivity != null && !superActivity.isFinishing()
                && !superActivity.isDestroyed()) {
            ShortcutUtils.setShortcutForTickets(getActivity(),
                    upcomingTickets.size() > 0);
        }

        usedTickets.trimToSize();

        // The null entry stands for the empty upcoming section, so the list always starts with at
        // least one item even when every ticket is used.
        if (upcomingTickets.isEmpty()) {
            upcomingTickets.add(null);
        }

        ArrayList<Ticket> ticketArrayList = new ArrayList<>(upcomingTickets);

        if (!usedTickets.isEmpty()) {
            ticketArrayList.addAll(usedTickets);
        }

        ticketArrayList.trimToSize();

        return ticketArrayList;
    }

    /**
     * Clear list decorators
     */
    private void clearDecorators() {
        if (mHeaderDecorator != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mHeaderDecorator);
        }
    }

    /**
     * Bind data to a RecyclerView Adapter
     *
     * @param tickets list of tickets
     */
    private void bindDataToRecyclerView(List<Ticket> tickets) {
        bindDataToRecyclerView(tickets, false);
    }

    /**
     * Bind data to a RecyclerView Adapter
     *
     * @param tickets        list of tickets
     * @param isCachedBundle has it been introduced by cached information
     */
    private void bindDataToRecyclerView(List<Ticket> tickets, boolean isCachedBundle) {
        if (mRecyclerView == null) {
            return;
        }

        // The previous header decoration is bound to the old adapter and must be removed before a
        // new one is added, or the headers would be drawn twice.
        clearDecorators();

        // create an adapter with the tickets
        TicketsAdapter adapter = new TicketsAdapter(tickets, this, isCachedBundle);

        // we differentiate the used header data
        mHeaderDecorator = new StickyHeaderDecoration(adapter);

        mRecyclerView.addItemDecoration(mHeaderDecorator);

        if (isCachedBundle) {
            // Cached data has no paging cursor tied to it, so endless loading stops while cached
            // tickets are shown.
            mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
        }

        // swapAdapter with false lets RecyclerView discard the old views, since the new adapter's
        // items and header layout may differ.
        if (mRecyclerView.getAdapter() == null) {
            // populate with data
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.swapAdapter(adapter, false);
        }
    }

    /**
     * Toggle between all Views to show the loading indicator - if the View is available
     */
    private void showLoading() {
        // The callback may arrive after the view is destroyed; the flipper and animation are
        // touched only while the view exists.
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(FLIPPER_POSITION_LOADING);
            // Assumes the loading view's background is an AnimationDrawable.
            AnimationDrawable animation = (AnimationDrawable) mLoading.getBackground();
            animation.start();
        }
    }

    /**
     * Toggle between all Views to show the content and stop the loading animation - if the
     * View is available
     */
    private void hideLoading() {
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(FLIPPER_POSITION_CONTENT);
            AnimationDrawable animation = (AnimationDrawable) mLoading.getBackground();
            animation.stop();
        }
    }

    /**
     * Toggle between all Views to show the network error
     */
    private void showNetworkError() {
        // Unlike showLoading, these error and empty setters do not check getView, so they rely on
        // the view still existing.
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_NO_NETWORK);
    }

    /**
     * Toggle between all Views to show the empty view
     */
    private void showNoContent() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_EMPTY_VIEW);
    }

    /**
     * Toggle between all Views to show the generic error view
     */
    private void showGenericError() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_GENERIC_ERROR);
    }
}
