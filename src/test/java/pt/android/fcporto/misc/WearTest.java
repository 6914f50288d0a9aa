/*
 * Feeds hand-built MessageEvent objects straight into WearListenerService, with no watch involved.
 * The launch path is expected to start MainActivity as a new task. The request-user path is sent
 * twice after login, and the test only waits, so that part passes as long as neither call throws.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.wearcom.WearListenerService;

/** Messages from the watch; no watch is paired on this host, so sending only tries to connect. */
@RunWith(AppTestRunner.class)
public class WearTest {

    private static MessageEvent message(String path) {
        // Anonymous event with an empty payload and a fixed request id; only the path changes
        // between calls.
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    @Test
    public void theWatchOpensTheAppAndAsksForTheUser() throws Exception {
        WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
        service.onMessageReceived(message("/launch-app-path"));
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Compares the whole flag set, so any extra flag on the launch intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());

        Host.login("test-token-123", "123");
        service.onMessageReceived(message("/request-user"));
        service.onMessageReceived(message("/request-user"));
        Host.settle(500);
    }
}
