/*
 * Robolectric tests of the poll screen opened by a view link for poll 41, covering sign-in before
 * voting, the vote result, a failed load and a refused vote. openPoll builds and settles the
 * screen. answer clicks one option by index and settles so the vote request can finish. Host.login
 * switches the session between a token the API accepts and one it rejects, and the tests swap
 * tokens between steps so that one call passes and the next one fails.
 */
package pt.android.fcporto.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.models.FeedItemSharedPreferencesManager;
import pt.android.fcporto.poll.PollActivity;

/** The poll screen opened by fcporto://18/<poll id>. */
@RunWith(AppTestRunner.class)
public class PollActivityTest {

    private static Activity openPoll() throws InterruptedException {
        Activity poll = Robolectric.buildActivity(PollActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fcporto://18/41"))).setup().get();
        Host.settle(1500);
        return poll;
    }

    private static void answer(Activity poll, int index) throws InterruptedException {
        ((ViewGroup) poll.findViewById(R.id.options)).getChildAt(index).performClick();
        Host.settle(1500);
    }

    @Test
    public void signsInFromThePollThenVotesAndRemembersTheVote() throws Exception {
        Activity poll = openPoll();
        String shown = Host.texts(poll.getWindow().getDecorView());
        assertTrue(shown.contains("Who will win the next home game?"));
        // Each option shows its letter and its text, with no percentage before a vote.
        assertTrue(shown.contains("A | Club | B | Draw | C | Rovers | "));
        assertFalse(shown.contains("%"));

        // Without a session, picking answer C starts sign-in for a result instead of voting.
        answer(poll, 2);
        ShadowActivity.IntentForResult signIn = shadowOf(poll).getNextStartedActivityForResult();
        assertEquals(SingleSignOnActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(PollActivity.FEED_START_SESSION_REQUEST_CODE, signIn.requestCode);

        // The session is stored before the sign-in result is delivered, and the second click on C
        // then votes.
        Host.login("test-token-124", "124");
        shadowOf(poll).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Host.settle(1500);
        answer(poll, 2);

        // The result shows the chosen answer's share, 16%.
        assertTrue(Host.texts(poll.findViewById(R.id.options)).contains("C | Rovers | 16% | "));
        // the vote is kept for the user who signed in here, so the poll stays answered
        assertEquals("41c", FeedItemSharedPreferencesManager.getInstance(poll, "124").getPollVote("41"));
    }

    @Test
    public void loadErrorRetriesAndRefusedVoteShowsTheServerMessage() throws Exception {
        // A rejected token makes the first load fail and show the error text.
        Host.login("expired-token", "124");
        Activity poll = openPoll();
        assertTrue(Host.texts(poll.getWindow().getDecorView()).contains("Something went wrong. Please try again."));

        Host.login("test-token-124", "124");
        // Tapping the error layout reloads, this time with a valid session.
        poll.findViewById(R.id.error_layout).performClick();
        Host.settle(1500);
        assertTrue(Host.texts(poll.getWindow().getDecorView()).contains("Who will win the next home game?"));

        // The token is rejected again before voting, so the refusal message appears in a dialog
        // and the options still show no percentages.
        Host.login("expired-token", "124");
        answer(poll, 1);
        String dialog = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.contains("Your session has expired. Please sign in again."));
        assertFalse(Host.texts(poll.findViewById(R.id.options)).contains("%"));
    }
}
