/*
 * Robolectric tests of the Club tab inside MainActivity and of the player profile screens. The
 * chosen sport, team and title are saved through TPSettingsUtils. Picking a sport on the filter
 * sheet or opening a deep link rewrites them and reloads every pager page. Screen hits are checked
 * as text collected by Ui.hits(), and sessions are set up through Host.login before the screens
 * load.
 */
package pt.android.fcporto.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.CommonAdapter;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.club.calendar.CalendarActivity;
import pt.android.fcporto.club.fixtures.adapters.FixturesAdapter;
import pt.android.fcporto.club.squad.ClubFragment;
import pt.android.fcporto.club.squad.PlayerProfileActivity;
import pt.android.fcporto.club.squad.PlayerProfilePictureActivity;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.Fixture;
import pt.fenvenor.utils.TPSettingsUtils;

/** The Club tab: shell, sport filter and deep links; fixtures; squad; player profile. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClubTest {

    private static String title(MainActivity a) {
        // The toolbar title is read from the Club fragment found by its index tag, not from the
        // activity's own toolbar.
        View club = a.getSupportFragmentManager().findFragmentByTag(ClubFragment.TAG_INDEX).getView();
        return ((TextView) club.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static String pref(String key) {
        // The values are read back as the JSON strings the Club filter saved, and each is null if
        // never saved.
        return TPSettingsUtils.getObjectFromSettings(RuntimeEnvironment.getApplication(),
                "preferences_v2:club_filter_selected_" + key, String.class);
    }

    private static int star(View squad, String name) {
        // The star sits in the same parent as the name text, so it is found by going up one level
        // from the name.
        return ((View) Ui.find(squad, name, new ArrayList<>()).getParent()).findViewById(R.id.fav).getVisibility();
    }

    @Test
    public void filterSheetSwitchesSportAndReloadsTheTabs() throws Exception {
        MainActivity a = Ui.club(new Intent());
        View root = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.app_name), title(a));
        a.findViewById(R.id.action_club_filter).performClick();
        Host.settle(300);
        assertTrue(Ui.texts(root).containsAll(List.of("Football", "Basketball", "Handball")));
        Ui.click(root, "Basketball");
        Host.settle(2500);
        // Choosing Basketball saves sport "2", team "6" and title "Basketball".
        assertEquals(List.of("2", "6", "Basketball"), List.of(pref("sport"), pref("team"), pref("title")));
        assertEquals("Basketball", title(a));
        List<String> tabs = Ui.texts(a.findViewById(R.id.club_viewpager));
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Hawks", "Basketball League", "Nuno", "Max")));
        assertFalse(tabs.contains("Rui"));
        // Changing the filter also sends the "Filter Changed" hit.
        assertTrue(Ui.hits().contains("Filter Changed"));
    }

    @Test
    public void deepLinksPickTabTeamAndTitle() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fcporto://5/2?teamID=6&teamName=Basketball"))).setup();
        Host.settle(2500);
        MainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.club_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", pref("sport"));
        assertTrue(Ui.texts(pager).contains("Basketball League"));
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("2", calendar.getStringExtra(CalendarActivity.BUNDLE_SELECTED_SPORT));

        // A link arriving while the tab shows moves every page to the linked team (the platform
        // pauses the activity around onNewIntent).
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fcporto://11/1?teamID=1&teamName=Football"))).resume();
        Host.settle(2500);
        // The 11/1 link moves the pager to page 2 and switches every page to team 1, whose squad
        // lists Rui and not Nuno.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Football", title(a));
        List<String> tabs = Ui.texts(pager);
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Rui", "Rovers")));
        assertFalse(tabs.contains("Nuno"));
    }

    @Test
    public void nextGameIsTheFirstWithinTwoHoursOfKickOffAndOpensTheMatch() throws Exception {
        MainActivity a = Ui.club(new Intent());
        RecyclerView list = a.findViewById(R.id.fixtures_fragment_recycler);
        FixturesAdapter adapter = (FixturesAdapter) list.getAdapter();
        // -1 means no next game has been seen yet, and the assertion inside the loop fails if a
        // second one appears.
        int next = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isNextGame()) {
                assertEquals("only one next game", -1, next);
                next = i;
            }
        }
        // Match 12 kicked off 30 minutes ago, so it is still the next game; 13 (a week ago) is not.
        assertEquals("12", adapter.getItem(next).getId());
        assertEquals("13", adapter.getItem(next - 1).getId());
        // The list is scrolled so that the game before the next one is the first visible row.
        assertEquals(next - 1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        list.findViewHolderForAdapterPosition(next).itemView.performClick();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameAreaActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("12", ((Fixture) game.getParcelableExtra(GameAreaActivity.BUNDLE_FIXTURE)).getId());
    }

    @Test
    public void squadSortedByPositionThenNumberAndStarFollowsTheProfile() throws Exception {
        Host.login("test-token-124", "124");
        MainActivity a = Ui.club(new Intent());
        View squad = ((CommonAdapter) ((ViewPager) a.findViewById(R.id.club_viewpager)).getAdapter()).getItem(2).getView();
        // Numbers and names alternate. The order restarts its numbering within each position
        // group: 1, then 4 and 22, then 8 and 16, then 9 and 11.
        assertEquals(List.of("1", "Rui", "4", "Vasco", "22", "Alex", "8", "Joao", "16", "Diego", "9", "Tiago", "11", "Luis"),
                Ui.texts(squad));
        assertEquals(View.GONE, star(squad, "Diego"));

        Ui.click(squad, "Diego");
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Diego is at index 4 of the squad: Rui 0, Vasco 1, Alex 2, Joao 3, Diego 4.
        assertEquals(4, intent.getIntExtra(PlayerProfileActivity.BUNDLE_CLICK_POSITION, -1));
        String sent = Ui.hits();
        ActivityController<PlayerProfileActivity> profile = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup();
        Host.settle(1500);
        // Only his own screen hit is sent.
        String hits = Ui.hits().substring(sent.length() - 1);
        assertTrue(hits.contains("Player/105"));
        assertFalse(hits.contains("Player/101"));
        assertTrue(Ui.texts(profile.get().findViewById(R.id.playerName)).contains("Diego Ruiz"));
        // Marking Diego as a favourite on the profile shows up on the squad list only after the
        // profile is destroyed.
        shadowOf(profile.get()).clickMenuItem(R.id.action_fav);
        Host.settle(1500);
        // A neighbour's face, tapped, sends his own hit.
        sent = Ui.hits();
        ((ViewPager) profile.get().findViewById(R.id.pagerFaces)).findViewWithTag(5).findViewById(R.id.imgFace).performClick();
        Host.settle(500);
        hits = Ui.hits().substring(sent.length() - 1);
        assertTrue(hits.contains("Player/106"));
        assertFalse(hits.contains("Player/105"));
        // After the profile is torn down, the squad row must show Diego's star.
        profile.pause().stop().destroy();
        Host.settle(200);
        assertEquals(View.VISIBLE, star(squad, "Diego"));
    }

    private static Activity openPlayer(String link) throws InterruptedException {
        Activity a = Robolectric.buildActivity(PlayerProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Host.settle(2000);
        return a;
    }

    private static String header(Activity a) {
        return Ui.texts(a.findViewById(R.id.playerName)) + " " + Ui.texts(a.findViewById(R.id.playerPosition));
    }

    @Test
    public void pushLinkShowsThePlayerAndItsPhotoAndFavouriteNeedsSignIn() throws Exception {
        Activity a = openPlayer("fcporto://9/104?team=1");
        assertEquals("[Joao Feteira] [Midfielder]", header(a));
        ViewPager faces = a.findViewById(R.id.pagerFaces);
        // Player 104 is Joao, who is at squad index 3, so the faces pager opens on page 3.
        assertEquals(3, faces.getCurrentItem());

        shadowOf(a).clickMenuItem(R.id.action_fav);
        Host.settle(1000);
        // Without a session, the favourite action opens sign-in instead of changing anything.
        assertEquals(SingleSignOnActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signed in there, he is made a favourite on return; removed with the star, he stays removed.
        Host.login("test-token-123", "123");
        returnTo(a);
        assertTrue(favourite(a));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_fav, 0);
        Host.settle(1000);
        returnTo(a);
        assertFalse(favourite(a));

        faces.findViewWithTag(3).findViewById(R.id.imgFace).performClick();
        // Tapping the current face starts the full-screen picture, which is then built from that
        // intent.
        Intent photo = shadowOf(a).getNextStartedActivity();
        Activity p = Robolectric.buildActivity(PlayerProfilePictureActivity.class, photo).setup().get();
        assertTrue(Ui.texts(p.getWindow().getDecorView()).containsAll(List.of("Joao", "8", "Midfielder")));
        assertTrue(Ui.hits().contains("Player/104/Fullscreen"));
    }

    private static void returnTo(Activity a) throws InterruptedException {
        // A pause followed directly by a resume imitates coming back to the screen, which makes it
        // re-check the session and favourite state.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.settle(1000);
    }

    private static boolean favourite(Activity a) {
        Drawable star = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_fav).getIcon();
        // The icon is identified by comparing drawable constant states with the "star on"
        // drawable.
        return star.getConstantState().equals(a.getDrawable(R.drawable.ic_action_white_star_on).getConstantState());
    }

    @Test
    public void indexLinkOpensThePlayerAndOtherLinksFinish() throws Exception {
        assertEquals("[Tiago Costa] [Forward]", header(openPlayer("index://squad/1/106")));
        // The extra path segment in this link makes the profile finish instead of opening a
        // player.
        assertTrue(openPlayer("fcporto://9/1/106?team=1").isFinishing());
    }

    @Test
    public void playersFetchFailureShowsTheErrorViewAndTapRetries() throws Exception {
        // Signing in with an expired token makes the player fetch fail, so the error view shows.
        Host.login("expired-token", "124");
        Activity a = openPlayer("fcporto://9/101?team=1");
        View root = a.getWindow().getDecorView();
        assertTrue(Ui.texts(root).contains(a.getString(R.string.error_generic)));
        Host.login("test-token-124", "124");
        // Once a valid session is in place, tapping the error text retries the fetch, and the
        // first player, Rui, is then shown.
        Ui.click(root, a.getString(R.string.error_generic));
        Host.settle(2000);
        assertEquals("[Rui Santos] [Goalkeeper]", header(a));
    }
}
