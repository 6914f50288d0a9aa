/*
 * Drives the member tab inside the main activity and checks which page of its flipper shows for an
 * anonymous, a signed-in and an expired session. Each test signs in (or not) through Host, opens
 * the activity, then reads the member fragment's view: child 0 of the flipper is the sign-in
 * prompt and child 1 the tabbed member area, as the assertions show. Buttons and menu items are
 * checked by the intent they start, read back through Host.started.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static pt.android.fcporto.Host.started;
import static pt.android.fcporto.member.MemberTests.*;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.utils.UserUtils;

/** The member tab shell. */
@RunWith(AppTestRunner.class)
public class MemberFragmentTest {

    @Test
    public void anonymousUserSeesTheSignInPrompt() throws Exception {
        // Opening with null passes no deep link, so the tab has to be picked from the bottom
        // navigation by hand.
        FragmentActivity activity = open(null);
        ((BottomNavigationView) activity.findViewById(R.id.main_bottom_navigation)).setSelectedItemId(R.id.navigation_member);
        // The settle lets the tab switch attach the member fragment before its view is read.
        Host.settle(500);
        View view = member(activity).getView();
        assertEquals(0, ((ViewFlipper) view.findViewById(R.id.flipper)).getDisplayedChild());

        view.findViewById(R.id.member_activity_auth_needed_btn).performClick();
        assertNotNull(started(activity, SingleSignOnActivity.class));
        view.findViewById(R.id.member_activity_obtain_season_seat).performClick();
        Intent page = started(activity, CommonWebView.class);
        // The page address carries a locale query, so only the path and the start of the query are
        // matched.
        assertTrue(page.getStringExtra("common_web_view:url").contains("pages/dragon-seat?locale="));
    }

    @Test
    public void memberSeesFourTabsWithVoucherBadgeAndRefreshedUser() throws Exception {
        Host.login("test-token-123", "123");
        FragmentActivity activity = open("fcporto://17");
        View view = member(activity).getView();
        // Child 1 means the session was accepted and the member tabs replaced the prompt.
        assertEquals(1, ((ViewFlipper) view.findViewById(R.id.flipper)).getDisplayedChild());
        // The deep link picks the starting tab: host 17 lands on index 2, the same tab whose badge
        // is checked below.
        assertEquals(2, pager(activity).getCurrentItem());
        TabLayout tabs = view.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // The badge shows the voucher count as text; the two vouchers cached for user 123 in
        // VouchersTest give "2".
        assertEquals("2", text(tabs.getTabAt(2).getCustomView(), R.id.badge));
        // The display name comes from the user reloaded when the tab opened, not from the login
        // call.
        assertEquals("Maria Silva", UserUtils.getLoggedUser().getNameToDisplay());

        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_member_info, 0);
        assertTrue(started(activity, CommonWebView.class).getStringExtra("common_web_view:url").contains("pages/member-area?locale="));
    }

    @Test
    public void expiredSessionLogsOutBackToThePrompt() throws Exception {
        Host.login("expired-token", "123");
        FragmentActivity activity = open("fcporto://2");
        // The expired token is rejected while the tab loads, so the session is already gone when
        // the flipper is read.
        assertFalse(UserUtils.isLoggedIn());
        assertEquals(0, ((ViewFlipper) member(activity).getView().findViewById(R.id.flipper)).getDisplayedChild());
    }
}
