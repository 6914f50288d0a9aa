package pt.android.fcporto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.splash.SplashActivity;

/**
 * The start: runs the app under Robolectric against the API stand-in, from the application and
 * the launcher's splash through its timer to MainActivity. An optional -Dlink=fcporto://... is
 * handed to MainActivity, and the screen that a push with that link opens over it is opened too.
 * Prints the texts of the screen that shows and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits through the splash's timer; its next started activity is taken as the intent for
        // MainActivity.
        Host.settle(2500);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // An empty value means no link.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent.setData(Uri.parse(link));
        }
        Activity shown = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle(3000);
        Intent next = shadowOf(shown).getNextStartedActivity();
        // The push path runs only when MainActivity itself started nothing.
        if (next == null && !link.isEmpty()) {
            next = pushTarget(link);
        }
        if (next != null) {
            // Built from the intent's component class name, so an intent without a component
            // throws here.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Host.settle(3000);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName());
        System.out.println(Host.texts(root).replace(" | ", "\n"));
        // The decor view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen that a push carrying the link opens over MainActivity, if any. */
    private static Intent pushTarget(String link) {
        // The link is put unescaped into the JSON text under key u.
        Robolectric.buildService(NotificationMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("start").addData("u", "{\"url\":\"" + link + "\"}").build());
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.contentIntent != null) {
                Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
                // Only the first notification with a content intent is looked at. The screen is
                // the second saved intent; with fewer than two, there is none.
                return intents.length > 1 ? intents[1] : null;
            }
        }
        return null;
    }
}
