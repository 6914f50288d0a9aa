/*
 * Opens MainActivity with VIEW intents and checks where each link lands: the activity started and
 * its data, the selected bottom tab, the page of that tab's pager, and for club links the filter
 * values saved in settings. open builds and sets up the activity, then waits so the tab fragments
 * can react. selected and page read the resulting state back. A link on another scheme is expected
 * to start nothing and leave the feed tab selected.
 */
package pt.android.fcporto.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.club.calendar.CalendarActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.member.tickets.TicketDetailsActivity;
import pt.fenvenor.utils.TPSettingsUtils;

/** The fcporto://host/... links routed by MainActivity and the tab fragments. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    @Test
    public void memberLinksOpenTheirTabAndTicket() throws Exception {
        Host.login("test-token-123", "123");
        ActivityController<MainActivity> controller = open("fcporto://3/901");
        MainActivity main = controller.get();
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("fcporto://3/901", ticket.getDataString());
        assertEquals(R.id.navigation_member, selected(main));
        // A link whose first segment is 3 selects the member tab at page 1. With a second segment,
        // it also starts the ticket screen, carrying the whole link as its data.
        assertEquals(1, page(main, R.id.member_activity_pager));

        // newIntent delivers a second link to the running activity. Link 17 is expected to move
        // the member pager to page 2.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fcporto://17")));
        Host.settle(500);
        assertEquals(2, page(main, R.id.member_activity_pager));
    }

    @Test
    public void clubLinksOpenTheirPageAndStoreTheFilter() throws Exception {
        MainActivity main = open("fcporto://5/2").get();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The second segment becomes the selected-sport extra and is also saved as the club filter
        // read below.
        assertEquals("2", calendar.getStringExtra("calendar:selected_sport"));
        assertEquals(R.id.navigation_club, selected(main));
        assertEquals(1, page(main, R.id.club_viewpager));
        assertEquals("2", TPSettingsUtils.getObjectFromSettings(main, "preferences_v2:club_filter_selected_sport", String.class));

        // Query parameters are expected to set the team filter and the club page, with no separate
        // screen asserted.
        main = open("fcporto://11?teamID=6&teamName=Basketball").get();
        assertEquals(2, page(main, R.id.club_viewpager));
        assertEquals("6", TPSettingsUtils.getObjectFromSettings(main, "preferences_v2:club_filter_selected_team", String.class));
    }

    @Test
    public void otherSchemesAreIgnored() throws Exception {
        MainActivity main = open("https://3").get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(R.id.navigation_feed, selected(main));
    }

    private static ActivityController<MainActivity> open(String link) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Host.settle(500);
        return controller;
    }

    private static int selected(MainActivity main) {
        return ((BottomNavigationView) main.findViewById(R.id.main_bottom_navigation)).getSelectedItemId();
    }

    private static int page(MainActivity main, int pagerId) {
        return ((ViewPager) main.findViewById(pagerId)).getCurrentItem();
    }
}
