/*
 * Opens PanoramaActivity with the extras a news article passes for a 360 photo and checks three
 * cases: with a medium the panorama view shows, with only an id flipper child 1 shows, and with no
 * extras the screen finishes. open runs the full lifecycle and settles so loading has ended before
 * the asserts.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.panorama.PanoramaActivity;
import pt.android.fcporto.panorama.PanoramaContract;

/** The panorama viewer, opened as the news article opens it for a 360 photo. */
@RunWith(AppTestRunner.class)
public class PanoramaTest {

    private static PanoramaActivity open(Intent intent) throws InterruptedException {
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        Host.settle(1500);
        return activity;
    }

    @Test
    public void showsThePanoramaAndAnErrorWithoutMedium() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra(PanoramaContract.BUNDLE_ID, "m4")
                .putExtra(PanoramaContract.BUNDLE_MEDIA, new Media(System.getProperty("api.base.url") + "media/m4.png"));
        ViewFlipper flipper = open(intent).findViewById(R.id.panorama_flipper);
        // Compares the id of the shown view rather than its index, so the panorama view itself is
        // checked.
        assertEquals(R.id.panorama_view, flipper.getCurrentView().getId());

        // The same intent is reused with only the medium removed, leaving the id alone.
        intent.removeExtra(PanoramaContract.BUNDLE_MEDIA);
        flipper = open(intent).findViewById(R.id.panorama_flipper);
        assertEquals(1, flipper.getDisplayedChild());

        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)).isFinishing());
    }
}
