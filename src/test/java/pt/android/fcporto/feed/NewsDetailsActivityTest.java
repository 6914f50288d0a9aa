/*
 * Robolectric tests of the article screen, built either from a view link whose last path segment
 * is the content id or from an intent carrying a feed item already in memory. open builds and
 * settles the activity, and link wraps a string in a view intent. The tests compare the joined
 * text of the whole window, so expected strings list view texts in order, separated by " | ".
 */
package pt.android.fcporto.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.feed.modules.NewsDetailsActivity;
import pt.android.fcporto.models.FeedItem;

/** The article screen, from a deep link and from a feed row. */
@RunWith(AppTestRunner.class)
public class NewsDetailsActivityTest {

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        Host.settle(1500);
        return activity;
    }

    private static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void deepLinkShowsTheArticleBodyAndSharesIt() throws Exception {
        // Content 501 is the article that the feed test finds at row 2.
        Activity activity = open(link("fcporto://1/501"));

        String shown = Host.texts(activity.getWindow().getDecorView());
        // Title, relative date and lead paragraph must appear together and in that order.
        assertTrue(shown.contains("Club ready for the derby | Yesterday | The team trained at full strength"));
        assertTrue(shown.contains("The coach called 22 players for the game."));
        assertTrue(shown.contains("Doors open at 18:30 | • | Bring your member card"));
        assertTrue(shown.contains("Match preview | 3 | "));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The last recorded analytics hit is the one read as the share event.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getHits();
        Map<String, String> share = hits.get(hits.size() - 1);
        // the share is counted under the item's type name: a news article is a "Highlight"
        assertEquals("Share", share.get("category"));
        assertEquals("Highlight", share.get("action"));
        assertEquals("501", share.get("label"));
    }

    @Test
    public void feedRowShowsItsPostWithoutLoading() throws Exception {
        // Builds a type 2 item with its source given inline as JSON.
        FeedItem post = new Gson().fromJson("{\"id\":\"1012\",\"type\":2,\"source\":{\"id\":\"t1\","
                + "\"title\":\"Matchday! Come and support the team.\",\"date\":\"2020-01-01 10:00\"}}", FeedItem.class);
        // convertSource runs before the item is put in the intent, so the screen receives the
        // converted item.
        post.convertSource();
        Intent intent = new Intent().putExtra(NewsDetailsActivity.BUNDLE_FEED_ITEM, post)
                .putExtra(NewsDetailsActivity.BUNDLE_CONTENT_ID, "t1");

        // The post is read right after the settle, with no load step in between.
        String shown = Host.texts(open(intent).getWindow().getDecorView());
        // The source label comes first and the post text comes last.
        assertTrue(shown.startsWith("Twitter | "));
        assertTrue(shown.endsWith("| Matchday! Come and support the team. | "));
    }

    @Test
    public void unknownArticleShowsErrorAndLinkWithoutIdCloses() throws Exception {
        // An unknown id shows the generic error text in the window.
        Activity missing = open(link("fcporto://1/999"));
        assertTrue(Host.texts(missing.getWindow().getDecorView()).contains("Something went wrong. Please try again."));

        // A link with no id segment finishes the activity straight away.
        assertTrue(open(link("fcporto://1")).isFinishing());
    }
}
