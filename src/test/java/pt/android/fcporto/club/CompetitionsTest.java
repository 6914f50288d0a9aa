/*
 * Robolectric tests that follow the Club tab's competitions summary into the competition screen
 * and from there into the head-to-head list. openFromSummary is the shared entry point. It moves
 * the club pager to its second page, copies that page's texts into the caller's list, clicks one
 * text, checks the started intent, and then builds CompetitionActivity from that same intent, so
 * every competition test starts from the intent the app itself produced. headerGamesVisibility
 * reads the classification header without scrolling, and the knockout test uses it to show the
 * games column going away once the cup replaces the league.
 */
package pt.android.fcporto.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.CommonAdapter;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.club.competitions.CompetitionActivity;
import pt.android.fcporto.club.competitions.classification.AgainstTeamActivity;
import pt.android.fcporto.club.competitions.classification.adapters.ClassificationAdapter;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Team;

/** Competitions summary, competition screen, head-to-head fixtures. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CompetitionsTest {

    /** Clicks the text in the Club tab's competitions summary and opens the competition. */
    private static CompetitionActivity openFromSummary(String text, List<String> summary) throws Exception {
        MainActivity a = Ui.club(new Intent());
        ViewPager pager = a.findViewById(R.id.club_viewpager);
        pager.setCurrentItem(1);
        // getItem(1) must return the fragment the pager shows on page 1, because that fragment's
        // view is what gets scanned and clicked.
        View page = ((CommonAdapter) pager.getAdapter()).getItem(1).getView();
        // The summary texts are copied out before the click, so callers can still check the
        // summary even though the method returns the competition screen.
        summary.addAll(Ui.texts(page));
        Ui.click(page, text);
        // Under Robolectric a started activity is only recorded, not launched, so the intent is
        // captured, checked and then replayed to build the real activity.
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Whichever text was clicked, the intent must carry team id "1" and a list of exactly
        // three competitions.
        assertEquals("1", intent.getStringExtra(CompetitionActivity.COMPETITION_BUNDLE_TEAM_ID));
        assertEquals(3, intent.getParcelableArrayListExtra(CompetitionActivity.COMPETITION_BUNDLE_COMPETITIONS_LIST).size());
        CompetitionActivity c = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        // Callers read the tabs only after this settle, once their data has loaded.
        Host.settle(2000);
        return c;
    }

    /**
     * Creates and binds a fresh header holder for position 0 straight from the adapter, and
     * returns View.VISIBLE or View.GONE for the games label.
     */
    private static int headerGamesVisibility(RecyclerView list) {
        ClassificationAdapter adapter = (ClassificationAdapter) list.getAdapter();
        ClassificationAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list, 0);
        adapter.onBindHeaderViewHolder(header, 0);
        return header.itemView.findViewById(R.id.header_games_label).getVisibility();
    }

    @Test
    public void summaryShowsPositionAndNextMatchWhichOpensTheFixturesTab() throws Exception {
        List<String> summary = new ArrayList<>();
        // Clicking the opponent name in the next-match entry must land on the fixtures tab, which
        // is checked below. The summary list was filled before that click.
        CompetitionActivity c = openFromSummary("Rovers", summary);
        // Passing the collected list as the message prints every string that was found when an
        // expected one is missing.
        assertTrue(summary.toString(), summary.containsAll(List.of("Round 20", "1st", "49", "Next match", "Semi-final")));
        assertEquals(CompetitionActivity.COMPETITION_TAB_FIXTURES,
                ((ViewPager) c.findViewById(R.id.competition_activity_pager)).getCurrentItem());
    }

    @Test
    public void standingsWithRulesThenKnockoutSwitchHidesTheTable() throws Exception {
        // Clicking the round label instead opens the competition on the standings table.
        CompetitionActivity c = openFromSummary("Round 20", new ArrayList<>());
        RecyclerView table = c.findViewById(R.id.list);
        List<String> rows = Ui.texts(table);
        // Both goal differences, +33 and -33, must appear along with the three zone legends, so
        // the table and its qualification rules render together.
        assertTrue(rows.toString(), rows.containsAll(List.of("Club", "+33", "49", "Rovers", "-33",
                "Champions Cup", "Champions Cup qualifying", "Relegation")));
        // In the league the header keeps its games column visible.
        assertEquals(View.VISIBLE, headerGamesVisibility(table));
        // Tapping a team row opens head-to-head for team 1 against the tapped team, here the Team
        // with id 2.
        Ui.click(table, "Lions");
        Intent h2h = shadowOf(c).getNextStartedActivity();
        assertEquals("1", h2h.getStringExtra(AgainstTeamActivity.BUNDLE_TEAM_ID));
        assertEquals("2", ((Team) h2h.getParcelableExtra(AgainstTeamActivity.BUNDLE_AGAINST_ID)).getId());

        // Switching to the knockout cup (event 161) reloads both tabs for it.
        shadowOf(c).clickMenuItem(R.id.action_competition_filter);
        // Cup is picked from the filter menu by its text. The switch reloads both tabs, so the
        // settle must come before either tab is read.
        Ui.click(c.getWindow().getDecorView(), "Cup");
        Host.settle(2000);
        rows = Ui.texts(table);
        // The same RecyclerView is read again: Rovers is gone, and HOME and AWAY entries show the
        // knockout layout.
        assertFalse(rows.toString(), rows.contains("Rovers"));
        assertTrue(rows.toString(), rows.containsAll(List.of("Lions", "HOME", "AWAY")));
        // In the knockout case the header hides the games column.
        assertEquals(View.GONE, headerGamesVisibility(table));
        List<String> fixtures = Ui.texts(c.findViewById(R.id.fixtures_fragment_recycler));
        // Fixtures now come only from the cup: its 0 - 2 game is listed and the league opponent
        // United is not.
        assertTrue(fixtures.toString(), fixtures.containsAll(List.of("Cup", "Rovers", "0 - 2")));
        assertFalse(fixtures.contains("United"));
    }

    @Test
    public void headToHeadListsTheMatchesAgainstTheOpponentAndOpensOne() throws Exception {
        // The screen is opened directly with the same two extras that a standings row click
        // produces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgainstTeamActivity.class)
                .putExtra(AgainstTeamActivity.BUNDLE_TEAM_ID, "1")
                .putExtra(AgainstTeamActivity.BUNDLE_AGAINST_ID, new Team("2", "Lions"));
        Activity a = Robolectric.buildActivity(AgainstTeamActivity.class, intent).setup().get();
        Host.settle(2000);
        // The toolbar title joins the team name and the opponent name.
        assertTrue(Ui.texts(a.findViewById(R.id.against_team_toolbar)).contains("Club vs Lions"));
        RecyclerView list = a.findViewById(R.id.against_team_recycler);
        // Exactly three fixtures against team 2 are listed, and none against any other opponent.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> rows = Ui.texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Lions", "3 - 1")));
        assertFalse(rows.contains("United") || rows.contains("Rovers"));
        // The first row opens the match centre with that fixture, id 10, passed as a parcelable
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameAreaActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("10", ((Fixture) game.getParcelableExtra(GameAreaActivity.BUNDLE_FIXTURE)).getId());
    }
}
