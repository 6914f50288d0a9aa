/*
 * Runs TPI18n against a local HTTP server whose answer status the test switches between 500 and
 * 200 and which counts requests. Each fetch registers both listeners, creates the launcher
 * activity and settles the looper for a second before reading the outcome. The checks are the
 * resource fallback with no dictionary, the served keys with formatting and array fallback after a
 * good fetch, and a result from the saved dictionary after a later failure.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.splash.SplashActivity;
import pt.fenvenor.viewsminimal.i18n.TPI18n;
import pt.fenvenor.viewsminimal.i18n.TPI18nSettings;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nResult;

/**
 * The remote translations library against a local server: the failure listener without a saved
 * dictionary, the served dictionary's strings, and the saved one when the server fails. One
 * sequence, since the library's singleton keeps the first context it is given.
 */
@RunWith(AppTestRunner.class)
public class I18nTest {

    /**
     * share_text carries %1$s, which getString fills with its extra argument, so "x.pt" gives "Em
     * direto: x.pt".
     */
    private static final String DICTIONARY = "{\"data\":{\"localized\":{\"feed_title\":\"Noticias\","
            + "\"share_text\":\"Em direto: %1$s\",\"gender_male\":\"Masculino\"}}}";

    /**
     * The status is volatile because the server's handler thread reads what the test thread sets.
     * It starts at 500, so the first fetch fails.
     */
    private volatile int status = 500;
    private final AtomicInteger requests = new AtomicInteger();

    /** Fetches as a caller does, the launcher screen being created, and returns its outcome. */
    private static Object fetch(TPI18n i18n) throws Exception {
        // The reference holds whichever outcome arrives: a TPI18nResult on success or an Exception
        // on failure.
        AtomicReference<Object> outcome = new AtomicReference<>();
        i18n.fetch(0)
                .setOnSuccessListener(outcome::set)
                .setOnFailureListener(outcome::set)
                .setOnCompleteListener(task -> { });
        Robolectric.buildActivity(SplashActivity.class).create();
        // If the answer takes longer than these steps, outcome is still null and the casts below
        // fail.
        Host.settle(1000);
        return outcome.get();
    }

    @Test
    public void fetchedStringsAndTheSavedDictionaryWhenTheServerFails() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i18n", exchange -> {
            requests.incrementAndGet();
            byte[] body = (status == 200 ? DICTIONARY : "").getBytes(StandardCharsets.UTF_8);
            // For the 500 answer the body is empty, and -1 tells the server to send no content.
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TPI18n i18n = TPI18n.getInstance(app);
            i18n.setConfigSettings(new TPI18nSettings.Builder().overrideServerConfigurationFullUrl(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/i18n").build());
            i18n.attachApplication(app);

            Object failure = fetch(i18n);
            // With no saved dictionary, a failure reports the library's own error string, and
            // getString falls back to the app resource "Feed".
            assertEquals(app.getString(R.string.tpi18n_error_load_dictionariy), ((Exception) failure).getMessage());
            assertEquals("Feed", i18n.getString(R.string.activity_feed_title, "feed_title"));

            status = 200;
            assertEquals(1, ((TPI18nResult) fetch(i18n)).getStatus().getStatusCode());
            assertEquals("Noticias", i18n.getString(R.string.activity_feed_title, "feed_title"));
            // login_title is not in the dictionary, so the resource text is used; gender_female
            // falls back the same way in the array.
            assertEquals("Sign in", i18n.getString(R.string.activity_auth_login_title, "login_title"));
            assertEquals("Em direto: x.pt", i18n.getString(R.string.activity_stream_share_text, "share_text", "x.pt"));
            assertArrayEquals(new String[]{"Masculino", "Female"},
                    i18n.getStringArray(R.array.profile_gender_array, new String[]{"gender_male", "gender_female"}));

            status = 500;
            Object saved = fetch(i18n);
            // With 500 again, the outcome is a result and not an exception because a dictionary
            // was saved; the message shows the outcome when the check fails.
            assertTrue(String.valueOf(saved), saved instanceof TPI18nResult);
            // Three fetches give three requests, so the saved dictionary does not keep the third
            // fetch from reaching the server.
            assertEquals(3, requests.get());
            assertEquals("Noticias", i18n.getString(R.string.activity_feed_title, "feed_title"));
        } finally {
            // stop(0) releases the port without waiting for open exchanges.
            server.stop(0);
        }
    }
}
