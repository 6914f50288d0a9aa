package pt.android.fcporto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.Predicate;

import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.utils.UserUtils;

/** Lets the app's main looper and its background calls to the API stand-in run. */
public class Host {

    /** Stores a session for a user of the API stand-in's data, as a sign-in would. */
    public static void login(String token, String userId) {
        // Token and user id go into the JSON unescaped, so a quote or backslash in them breaks the
        // parse.
        UserUtils.setSessionData(new Gson().fromJson(
                "{\"access_token\":\"" + token + "\",\"user\":{\"id\":\"" + userId + "\"}}", LoginResponseModel.class));
    }

    /** Runs the main looper for the given time in steps, giving network threads time to answer. */
    public static void settle(long millis) throws InterruptedException {
        // Runs in 100 ms steps, rounding up: 2500 gives 25 steps of 100 ms looper time and 50 ms
        // real sleep each, about 1.25 s of real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The texts of the shown text views under view, joined by " | ". */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) return;
        // Empty texts are left out; a non-empty result ends with " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    /** The next screen of that class started from activity, passing over others (e.g. the promo popup). */
    public static Intent started(Activity activity, Class<?> screen) {
        return started(activity, intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName()));
    }

    public static Intent started(Activity activity, Predicate<Intent> which) {
        Intent intent;
        // Each started intent is consumed, so those passed over are gone for later calls; null
        // means none matched and the queue is empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (which.test(intent)) return intent;
        }
        return null;
    }
}
