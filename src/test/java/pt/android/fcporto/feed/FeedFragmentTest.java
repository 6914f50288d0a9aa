/*
 * Drives the feed tab of MainActivity through Robolectric and checks what each row shows and which
 * screen a click on it starts. openFeed builds the activity and keeps its RecyclerView in mList,
 * so every test calls it before using row. row scrolls a position to the top before reading it,
 * which lets the tests reach rows below the first screen. Each test changes one input before
 * opening the feed, such as the saved filters, the session or the Firebase stream flag, and then
 * reads the adapter count and the row texts.
 */
package pt.android.fcporto.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.feed.adapters.FeedAdapter;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.feed.modules.NewsDetailsActivity;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.FeedItemSharedPreferencesManager;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.StreamMedia;
import pt.android.fcporto.stream.StreamingActivity;
import pt.android.fcporto.utils.UserUtils;
import pt.fenvenor.utils.TPSettingsUtils;

/** The feed tab of MainActivity against the API and Firebase stand-ins. */
@RunWith(AppTestRunner.class)
public class FeedFragmentTest {

    /**
     * Set only by openFeed; row and the assertions read the list and start checks through this
     * activity.
     */
    private MainActivity mActivity;
    private RecyclerView mList;

    /**
     * Builds MainActivity through setup, so it is created, started and resumed, then gives the
     * first feed page 3 seconds before looking up the list.
     */
    private void openFeed() throws InterruptedException {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(3000);
        mList = mActivity.findViewById(R.id.feed_recycler_view);
    }

    /**
     * Offset 0 puts the row at the top, and the settle lets it be laid out, because
     * findViewByPosition returns null for positions that have no view yet.
     */
    private View row(int position) throws InterruptedException {
        ((LinearLayoutManager) mList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        Host.settle(300);
        return mList.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void showsStreamMessageItemsAndHeaderAndOpensThem() throws Exception {
        openFeed();

        // stream row, the one message for newer app versions, then the first page of 10 items
        assertEquals(12, mList.getAdapter().getItemCount());
        // Row 0 is the stream, and 1250 is part of its text, next to the title.
        assertTrue(Host.texts(row(0)).startsWith("Pre-match show | "));
        assertTrue(Host.texts(row(0)).contains("1250"));
        assertTrue(Host.texts(row(1)).startsWith("New version available."));
        assertTrue(Host.texts(row(2)).contains("Club ready for the derby"));

        // Clicking row 2 should start news details with content id 501, and clicking row 0 should
        // start streaming with the parcelled StreamMedia whose id is 7.
        row(2).performClick();
        Intent news = Host.started(mActivity, NewsDetailsActivity.class);
        assertEquals("501", news.getStringExtra(NewsDetailsActivity.BUNDLE_CONTENT_ID));
        row(0).performClick();
        StreamMedia stream = Host.started(mActivity, StreamingActivity.class).getParcelableExtra("bundle:stream_media");
        assertEquals("7", stream.getId());

        // the ad opens its link, the fees reminder the member page
        row(9).performClick();
        // The ad row starts a plain ACTION_VIEW intent, so it is matched by action rather than by
        // class.
        assertTrue(Host.started(mActivity, intent -> Intent.ACTION_VIEW.equals(intent.getAction()))
                .getDataString().endsWith("/pages/season-tickets"));
        assertTrue(Host.texts(row(10)).startsWith("Your fees are due until "));
        row(10).performClick();
        assertTrue(Host.started(mActivity, CommonWebView.class).getStringExtra("common_web_view:url")
                .endsWith("/pages/membership-balance-info"));

        // a like without a session asks to sign in
        row(2).findViewById(R.id.animation_view).performClick();
        // A like with no session starts sign-in for a result, and the request code shows that the
        // feed adapter made the request.
        assertEquals(FeedAdapter.FEED_START_SESSION_REQUEST_CODE, shadowOf(mActivity).getNextStartedActivityForResult().requestCode);

        // the header shows the live match and opens its game area
        ViewGroup header = mActivity.findViewById(R.id.feed_matches_header_holder);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (Host.texts(header.getChildAt(i)).contains("LIVE")) header.getChildAt(i).performClick();
        }
        assertEquals("fcporto://7/12", Host.started(mActivity, GameAreaActivity.class).getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerRowShowsTheThumbnailInACircle() throws Exception {
        openFeed();
        // Row 11 is the last row of the first page, 2 fixed rows plus 10 items.
        ImageView picture = row(11).findViewById(R.id.feed_item_player_pic);
        Host.settle(1000);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        int size = mActivity.getResources().getDimensionPixelOffset(R.dimen.feed_item_player_pic_size);
        assertEquals(size, shown.getWidth());
        // Shifting the pixel right by 24 leaves its alpha. The corner is fully transparent and the
        // centre fully opaque, which shows a circular crop at the dimen's size.
        assertEquals(0, shown.getPixel(0, 0) >>> 24);
        assertEquals(0xff, shown.getPixel(size / 2, size / 2) >>> 24);
    }

    @Test
    public void pagesToTheEndAndFiltersKeepingOneType() throws Exception {
        openFeed();

        // Reaching the last row of the first page loads the next page, so the count goes from 12
        // to 17.
        row(11);
        Host.settle(1000);
        assertEquals(17, mList.getAdapter().getItemCount());
        assertTrue(Host.texts(row(16)).contains("Eagles vs Club"));

        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_feed_filter, 0);
        Host.settle(1000);
        ViewGroup options = mActivity.findViewById(R.id.common_filter_bottom_sheet_list);
        assertEquals(8, options.getChildCount());
        // Clicks all 8 filter options, one after another, then the second menu action applies the
        // selection.
        for (int i = 0; i < options.getChildCount(); i++) {
            options.getChildAt(i).performClick();
        }
        toolbar.getMenu().performIdentifierAction(R.id.action_feed_filter, 0);
        Host.settle(1500);

        // the last type (polls) may not be deselected; the other types are dropped from the feed
        assertEquals("[15]", TPSettingsUtils.getObjectFromSettings(mActivity, "preferences_v2:feed_filter_selected", String.class));
        assertEquals(6, mList.getAdapter().getItemCount());
        assertTrue(Host.texts(row(2)).contains("Who will win the next home game?"));
    }

    @Test
    public void refreshEveryMinutePutsNewerItemsOnTop() throws Exception {
        // the first load leaves out the news, so the newest news item is newer than the first row
        String filters = "preferences_v2:feed_filter_selected";
        // Saved before openFeed, so the first load already uses this list. The list at 156 differs
        // only by 7, which puts the news back for the refresh.
        TPSettingsUtils.saveObjectToSettings(RuntimeEnvironment.getApplication(), filters, "[2,3,4,5,6,8,15]");
        openFeed();
        assertTrue(Host.texts(row(2)).contains("Who will win the next home game?"));

        TPSettingsUtils.saveObjectToSettings(mActivity, filters, "[2,3,4,5,6,7,8,15]");
        // Moves the main looper clock 71 seconds ahead, past one minute, so the timed refresh runs
        // and reads the changed filters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        Host.settle(1000);
        // One row more than the 12 before, and the news item lands at row 2, above the poll that
        // was there.
        assertEquals(13, mList.getAdapter().getItemCount());
        assertTrue(Host.texts(row(2)).contains("Club ready for the derby"));
        assertTrue(Host.texts(row(3)).contains("Who will win the next home game?"));
    }

    @Test
    public void signedInUserLikesVotesAndSeesBirthday() throws Exception {
        // The birthday is year 2000 with today's month and day, so it matches the current date
        // whenever the test runs.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        UserUtils.setSessionData(new Gson().fromJson("{\"access_token\":\"test-token-123\",\"user\":"
                + "{\"id\":\"123\",\"birthday\":\"2000-" + today + "\"}}", LoginResponseModel.class));
        openFeed();

        assertTrue(Host.texts(row(2)).contains("Happy birthday!"));
        row(2).performClick();
        assertTrue(Host.started(mActivity, GalleryVideoActivity.class).hasExtra("bundle_gallery_media"));

        row(3).findViewById(R.id.animation_view).performClick();
        // Likes are stored per user id, here 123, keyed by the item id 1015.
        assertTrue(FeedItemSharedPreferencesManager.getInstance(mActivity, "123").isItemLiked("1015"));

        ViewGroup answers = row(4).findViewById(R.id.options);
        // Before a vote the answers show no percentages. After tapping the first answer the
        // results appear, and the vote 41a is stored for poll 41 under the user.
        assertFalse(Host.texts(answers).contains("%"));
        answers.getChildAt(0).performClick();
        Host.settle(1500);
        assertTrue(Host.texts(row(4)).contains("Club | 60% | "));
        assertEquals("41a", FeedItemSharedPreferencesManager.getInstance(mActivity, "123").getPollVote("41"));
    }

    @Test
    public void streamRowFollowsTheStreamState() throws Exception {
        openFeed();
        DatabaseReference online = FirebaseDatabase.getInstance().getReference("v3/streaming/s0").child("online");
        // The finally block puts the flag back to 1 even when an assertion fails, and the last
        // check shows that the stream row comes back.
        try {
            online.setValue(0);
            Host.settle(500);
            // Setting online to 0 removes the stream row, so 12 rows become 11.
            assertEquals(11, mList.getAdapter().getItemCount());
            assertFalse(Host.texts(row(0)).contains("Pre-match show"));
        } finally {
            online.setValue(1);
            Host.settle(500);
        }
        assertTrue(Host.texts(row(0)).contains("Pre-match show"));
    }

    @Test
    public void expiredSessionIsDroppedAndFeedLoadsAnonymously() throws Exception {
        // The session is set before openFeed. After loading, the session is gone and the feed has
        // the same 12 rows and order as the anonymous feed.
        Host.login("expired-token", "123");
        openFeed();

        assertFalse(UserUtils.isLoggedIn());
        assertEquals(12, mList.getAdapter().getItemCount());
        assertTrue(Host.texts(row(2)).contains("Club ready for the derby"));
    }
}
