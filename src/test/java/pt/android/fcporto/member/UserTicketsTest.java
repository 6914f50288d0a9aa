/*
 * Checks the tickets page, index 1 of the member pager, opened by the deep link with host 3: the
 * list of upcoming and used tickets, the cache kept of them, and the details screen a tap opens.
 * The second test rests on that cache: tickets loaded under one login are shown, marked offline,
 * when a later token is refused.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static pt.android.fcporto.Host.started;
import static pt.android.fcporto.Host.texts;
import static pt.android.fcporto.member.MemberTests.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.member.tickets.TicketDetailsActivity;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.utils.UserUtils;

/** My tickets. */
@RunWith(AppTestRunner.class)
public class UserTicketsTest {

    @Test
    public void ticketsListUpcomingAndUsedAndOpenDetails() throws Exception {
        Host.login("test-token-123", "123");
        FragmentActivity activity = open("fcporto://3");
        assertEquals(1, pager(activity).getCurrentItem());
        RecyclerView list = page(activity, 1).getView().findViewById(R.id.list);
        // The adapter counts four items while the cache holds two tickets, so not every row is a
        // ticket.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Rovers"));
        assertEquals(2, UserUtils.getTicketsFromCache().size());

        // The first started details intent is the deep link itself handed to
        // TicketDetailsActivity, before any tap.
        assertEquals("fcporto://3", started(activity, TicketDetailsActivity.class).getDataString());
        // Child 0 is the first ticket row, the one with id 901.
        list.getChildAt(0).performClick();
        Intent intent = started(activity, TicketDetailsActivity.class);
        assertEquals("901", ((Ticket) intent.getParcelableExtra("bundle_ticket_data")).getId());
        // The default is true, so this passes only when the extra is set to false, marking an
        // upcoming ticket.
        assertFalse(intent.getBooleanExtra("bundle_is_ticket_used", true));
        Activity details = Robolectric.buildActivity(TicketDetailsActivity.class, intent).setup().get();
        // Texts are gathered from the whole decor view so toolbar and body are both searched.
        String texts = texts(details.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Door 12 · Sector A · Row 7 · Seat 21 | T-901"));
    }

    @Test
    public void ticketOfAMatchUnderWayIsCachedAndShownOffline() throws Exception {
        Host.login("test-token-124", "124");
        open("fcporto://3");
        // For user 124 the first cached ticket is 905, the match under way.
        assertEquals("905", UserUtils.getTicketsFromCache().get(0).getId());

        // A token of an account the server no longer knows: users/me fails (404) and the stored
        // user stays, tickets are refused (403) and the cached ones show as offline.
        Host.login("test-token-999", "124");
        // Same user id 124, so the cache written by the first open is what this open falls back
        // on.
        View tickets = page(open("fcporto://3"), 1).getView();
        RecyclerView list = tickets.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single row is the cached ticket, with its offline label visible.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.offlineLabel).getVisibility());
    }
}
