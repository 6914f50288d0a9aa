package pt.android.fcporto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import java.time.Duration;

import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.utils.UserUtils;

/** Lets the app's main looper and its background calls to the API stand-in run. */
public class Host {

    /** Stores a session for a user of the API stand-in's data, as a sign-in would. */
    public static void login(String token, String userId) {
        UserUtils.setSessionData(new Gson().fromJson(
                "{\"access_token\":\"" + token + "\",\"user\":{\"id\":\"" + userId + "\"}}", LoginResponseModel.class));
    }

    /** Runs the main looper for the given time in steps, giving network threads time to answer. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
