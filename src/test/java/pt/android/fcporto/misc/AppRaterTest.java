/*
 * Checks the rating prompt from its two entry points: the launch count kept in the tp_rate_app
 * preferences, and the rate panel of the settings tab. find walks the dialog's views depth-first
 * to reach its RatingBar without an id.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.main.MainActivity;

/** The rating prompt on the tenth feed launch and from the settings tab. */
@RunWith(AppTestRunner.class)
public class AppRaterTest {

    private static RatingBar find(View view) {
        // Returns the first RatingBar in pre-order, or null when the tree holds none.
        if (view instanceof RatingBar) return (RatingBar) view;
        // The instanceof test in the loop condition makes leaf views skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar bar = find(((ViewGroup) view).getChildAt(i));
            if (bar != null) return bar;
        }
        return null;
    }

    @Test
    public void theTenthLaunchAsksUntilRefused() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tp_rate_app", 0);
        // A stored count of 9 makes the launch below the tenth; commit writes synchronously so the
        // activity reads the new value.
        prefs.edit().putLong("launch_count", 9).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(1000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt resets the count to zero.
        assertEquals(0, prefs.getLong("launch_count", -1));
        // The negative button is the refusal, which sets dont_show_again so the prompt is not
        // shown again.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle(100);
        assertTrue(prefs.getBoolean("dont_show_again", false));
    }

    @Test
    public void aHighRatingOpensTheStorePageAndALowOneThanks() throws Exception {
        MainActivity main = SettingsTest.openSettingsTab();
        // Rates 5 then 2 on the same activity: the high rating starts the store page and the low
        // one only shows a toast, so the checks below each see one pass.
        for (float stars : new float[]{5, 2}) {
            main.findViewById(R.id.ratePanel).performClick();
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            find(prompt.getWindow().getDecorView()).setRating(stars);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle(100);
        }
        // Only the five-star pass started an activity, so it is read after both passes.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=pt.android.fcporto", store.getDataString());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }
}
