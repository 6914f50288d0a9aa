package pt.android.fcporto;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Method;

import api.ApiServer;

/**
 * Robolectric as the app's host: starts the API stand-in on a free port once per JVM and points
 * the app at it (api.base.url), lets Retrofit see the Android platform so that callbacks come on
 * the main thread, and gives every media file a short length so that sounds play.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        // A crash on a background thread is printed instead of ending the test JVM (Crashlytics
        // calls System.exit when it finds no default handler to hand the crash on to).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // Set in the static block so it is in place before any test code builds a Retrofit
        // instance.
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("api.base.url") == null) {
            try {
                // Port 0 lets the system pick a free port.
                System.setProperty("api.base.url", ApiServer.start(0).getBaseUrl());
            } catch (IOException e) {
                // A failed start aborts initialization of the runner, so no test runs.
                throw new IllegalStateException(e);
            }
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // Set before every test because shadows are reset between tests; each media file lasts
            // 100 ms and is prepared with no delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }
}
