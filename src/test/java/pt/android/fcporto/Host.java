package pt.android.fcporto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Lets the app's main looper and its background calls to the API stand-in run. */
public class Host {

    /** Runs the main looper for the given time in steps, giving network threads time to answer. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
