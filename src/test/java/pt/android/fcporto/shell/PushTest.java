/*
 * Feeds data-only RemoteMessage objects straight into NotificationMessagingService and inspects
 * what it posts. push clears all notifications, sends the key and value pairs, and returns the
 * first notification that is not a group summary. Tap targets are read from the PendingIntent's
 * saved intents. A link to a screen gives MainActivity with that screen on top; other links open
 * MainActivity or SplashActivity. Unreadable JSON in u still posts a notification, but with no tap
 * intent.
 */
package pt.android.fcporto.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.NotificationMessagingService;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.splash.SplashActivity;
import pt.android.fcporto.utils.Utils;

/** Data pushes become notifications whose tap opens the linked screen. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * JUnit creates a new test instance for every test method, so each test gets its own service
     * object.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final NotificationManager mManager = mContext.getSystemService(NotificationManager.class);
    private final NotificationMessagingService mService =
            Robolectric.buildService(NotificationMessagingService.class).create().get();

    @Test
    public void pushOpensLinkedScreenOverMain() {
        // The title shown is expected to come from header with its HTML tags removed, while title
        // supplies the body text.
        Notification n = push("header", "<b>Goal!</b>", "title", "Home 1-0", "channel", "match_goals",
                "s", "Sound_Match_Goals", "u", "{\"url\":\"fcporto://7/12\"}");
        assertEquals("Goal!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Home 1-0", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("match_goals", n.getChannelId());
        assertEquals("fcporto_push_group", n.getGroup());
        // getSavedIntents returns the whole stack of an activities PendingIntent. Index 0 is
        // MainActivity underneath and index 1 is the screen the user lands on.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(GameAreaActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals("fcporto://7/12", tap[1].getDataString());
    }

    @Test
    public void linksWithoutScreenOpenMainOrSplash() {
        Intent[] tickets = shadowOf(push("u", "{\"url\":\"fcporto://3\"}").contentIntent).getSavedIntents();
        assertEquals(1, tickets.length);
        assertEquals(MainActivity.class.getName(), tickets[0].getComponent().getClassName());
        assertEquals("fcporto://3", tickets[0].getDataString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(push("u", "{\"url\":\"https://example.org\"}").contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(push("title", "Hello").contentIntent).getSavedIntent().getComponent().getClassName());
        // push must return a notification here, or reading contentIntent would throw; only the tap
        // intent is expected to be missing.
        assertNull(push("u", "{broken").contentIntent);
    }

    @Test
    public void silentDisabledAndAnonymousBirthdayPushesShowNothing() {
        // A push with refresh set is expected to post nothing.
        assertNull(push("refresh", "true", "title", "x"));
        // Turning off the goals preference is expected to silence only the match_goals channel,
        // not match_results.
        Utils.saveNotificationPreference(false, "notificationsGoalsEnable");
        assertNull(push("channel", "match_goals", "title", "x"));
        assertNotNull(push("channel", "match_results", "title", "x"));

        // This campaigns link is expected to post nothing while signed out, and to open
        // GalleryVideoActivity over main once signed in.
        String[] birthday = {"channel", "campaigns", "u", "{\"url\":\"fcporto://16\"}"};
        assertNull(push(birthday));
        Host.login("test-token-123", "123");
        Intent[] tap = shadowOf(push(birthday).contentIntent).getSavedIntents();
        assertEquals(GalleryVideoActivity.class.getName(), tap[1].getComponent().getClassName());
    }

    /** Sends a data push (key, value, ...) and returns the notification it posted, or null. */
    private Notification push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate, so keyValues must have an even length or the last key reads
        // past the end.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // Cleared first so the scan below sees only what this message posted.
        mManager.cancelAll();
        mService.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        for (Notification n : shadowOf(mManager).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) return n;
        }
        return null;
    }
}
