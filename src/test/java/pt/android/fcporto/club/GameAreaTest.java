/*
 * Robolectric tests of the match centre opened from view links, where the first path segment picks
 * the page and the second picks the match. open builds the activity from such a link and settles
 * it. pushEvent writes or deletes one live event in the Firebase database under match 12, so the
 * open screen redraws from its listeners. Every test that writes an event removes it in a finally
 * block and tears the activity down, because later tests read the same database node.
 */
package pt.android.fcporto.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.GameAreaActivity;

/** The match centre opened by its links (7 live, 14 line-ups), with live events from Firebase. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1400dp")
public class GameAreaTest {

    /**
     * setup runs create, start and resume, so the returned controller is already resumed and
     * callers tear it down through pause, stop and destroy.
     */
    private static ActivityController<GameAreaActivity> open(String link) throws InterruptedException {
        ActivityController<GameAreaActivity> c = Robolectric.buildActivity(GameAreaActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Host.settle(2000);
        return c;
    }

    /** Writes (or with null, removes) minute event e10 of match 12 and lets the listeners run. */
    private static void pushEvent(String json) throws InterruptedException {
        // The fixed part supplies id e10, type, order 010 and minute 70. The caller's fields are
        // spliced in after a comma, so they must be given without braces. Gson parses leniently,
        // which accepts the unquoted keys and single quotes. Passing null deletes the node instead
        // of writing it.
        FirebaseDatabase.getInstance().getReference("v3/live/m12/events/e10").setValue(json == null ? null
                : new Gson().fromJson("{id:e10,type:'3',order:'010',minute:'70'," + json + "}", Map.class));
        Host.settle(500);
    }

    private static int pageShown(Activity a) {
        return ((ViewPager) a.findViewById(R.id.game_area_pager)).getCurrentItem();
    }

    @Test
    public void liveLinkShowsHeaderAndLiveEventsAsTheyCome() throws Exception {
        // Link 7/12 opens match 12 on the live page, index 1.
        ActivityController<GameAreaActivity> c = open("fcporto://7/12");
        Activity a = c.get();
        DatabaseReference separator = FirebaseDatabase.getInstance().getReference("v3/live/m12/events/e11");
        assertEquals(1, pageShown(a));
        // The header shows both teams and the score.
        assertTrue(Ui.texts(a.findViewById(android.R.id.content)).containsAll(List.of("Club", "1 - 0", "United")));
        List<String> live = Ui.texts(a.findViewById(R.id.game_area_live_list));
        assertTrue(live.toString(), live.containsAll(List.of("Substitution", "Half-time", "Goal!", "Kick-off")));
        try {
            // The pushed red card must be listed before the substitution that was already shown.
            pushEvent("subtype:'5',side:'2',player1:'501',title:{en:'Red card'}");
            live = Ui.texts(a.findViewById(R.id.game_area_live_list));
            assertTrue(live.toString(), live.indexOf("Red card") < live.indexOf("Substitution"));
            // A separator may come without a subtype.
            separator.setValue(Map.of("id", "e11", "type", "1", "order", "011", "title", Map.of("en", "Extra time")));
            // The separator is written directly, without a subtype, and its title must still
            // render.
            Host.settle(500);
            assertTrue(Ui.texts(a.findViewById(R.id.game_area_live_list)).contains("Extra time"));
        } finally {
            // Both test nodes are deleted before teardown, so the match is left as it was loaded.
            separator.setValue(null);
            pushEvent(null);
            // The controller is torn down even when an assertion above failed.
            c.pause().stop().destroy();
        }
        // Checked after teardown: the recorded hits must include the match detail path for match
        // 12's live page.
        assertTrue(Ui.hits().contains("MatchDetail/12/Live"));
    }

    @Test
    public void squadLinkShowsLineUpsWithLiveBadges() throws Exception {
        // Link 14/12 opens the same match on the line-ups page, index 2.
        ActivityController<GameAreaActivity> c = open("fcporto://14/12");
        Activity a = c.get();
        assertEquals(2, pageShown(a));
        // The list is looked up inside the pager's subtree, so only a list within the pager is
        // found.
        List<String> teams = Ui.texts(a.findViewById(R.id.game_area_pager).findViewById(R.id.list));
        assertTrue(teams.toString(), teams.containsAll(List.of("Rui", "Hale", "J. Silva", "M. Brown", "Referee", "A. Costa")));
        // Substitution e9 at 46': Luis on, Tiago off.
        assertEquals("46'", teams.get(teams.indexOf("Tiago") + 1));
        // Each badge is the text right after the player's name, so indexOf plus one reads that
        // player's minute.
        assertEquals("46'", teams.get(teams.indexOf("Luis") + 1));
        try {
            // Pushes a substitution at minute 70 for side 1 naming players 105 and 104, and both
            // players get a 70' badge.
            pushEvent("subtype:'2',side:'1',player1:'105',player2:'104'");
            teams = Ui.texts(a.findViewById(R.id.game_area_pager).findViewById(R.id.list));
            assertEquals(teams.toString(), "70'", teams.get(teams.indexOf("Diego") + 1));
            assertEquals("70'", teams.get(teams.indexOf("Joao") + 1));
            // Taking the substitution back takes both of its badges away.
            pushEvent(null);
            teams = Ui.texts(a.findViewById(R.id.game_area_pager).findViewById(R.id.list));
            // Deleting the node removes both badges, and no 70' text is left anywhere in the list.
            assertFalse(teams.toString(), teams.contains("70'"));
        } finally {
            // Deleting again also cleans up when an assertion failed before the first deletion.
            pushEvent(null);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void unknownMatchShowsTheErrorView() throws Exception {
        // An unknown match id fills the flipper with nothing but the generic error string.
        Activity a = open("fcporto://7/999").get();
        assertEquals(List.of(a.getString(R.string.error_generic)),
                Ui.texts(a.findViewById(R.id.game_area_flipper)));
    }
}
