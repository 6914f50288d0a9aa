/*
 * Covers three media screens against the test server's albums. CastGalleryActivity shows an album
 * grid with loading, error and retry states and saves an image once storage is granted;
 * GalleryActivity, opened by the deep link with host 12 and the album id in the path, pages
 * through captions with a position counter; GalleryVideoActivity plays a video and finishes when
 * one cannot be played. intent builds an explicit intent on the application so each test adds its
 * own extras or data.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Globals;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.gallery.CastGalleryActivity;
import pt.android.fcporto.gallery.GalleryActivity;
import pt.android.fcporto.models.Media;

/** Cast gallery, gallery (push host 12) and video player (push host 16). */
@RunWith(AppTestRunner.class)
public class GalleryTest {

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void castGalleryShowsTheAlbumAndItsErrors() throws Exception {
        CastGalleryActivity a = Robolectric.buildActivity(CastGalleryActivity.class, intent(CastGalleryActivity.class)
                .putExtra("gallery:bundle_id", "a1").putExtra("gallery:bundle_title", "Training session")).setup().get();
        Host.settle(1500);
        // Child 4 of the flipper is the grid, shown once the album has loaded.
        assertEquals(4, ((ViewFlipper) a.findViewById(R.id.gallery_cast_viewSwitcher)).getDisplayedChild());
        assertEquals("Training session", ((TextView) a.findViewById(R.id.gallery_cast_toolbar_title)).getText().toString());
        RecyclerView grid = a.findViewById(R.id.gallery_cast_recycler);
        // Album a1 holds three media, one grid item each.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("not casting: a tap closes the screen", a.isFinishing());

        CastGalleryActivity missing = Robolectric.buildActivity(CastGalleryActivity.class, intent(CastGalleryActivity.class)
                .putExtra("gallery:bundle_id", "zz")).setup().get();
        Host.settle(1500);
        ViewFlipper flipper = missing.findViewById(R.id.gallery_cast_viewSwitcher);
        // The unknown album id gives error child 1; a click on the generic error layout returns
        // the flipper to child 0.
        assertEquals(1, flipper.getDisplayedChild());
        missing.findViewById(R.id.error_layout_generic).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        // Without an album id extra the screen finishes at once.
        assertTrue(Robolectric.buildActivity(CastGalleryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void castGallerySavesTheImageWhenStorageIsGranted() throws Exception {
        CastGalleryActivity a = Robolectric.buildActivity(CastGalleryActivity.class, intent(CastGalleryActivity.class)
                .putExtra("gallery:bundle_id", "a3").putExtra("gallery:bundle_title", "Club vs United")).setup().get();
        Host.settle(1500);
        // Calls the permission callback directly with request code 102 and a granted result, as
        // the system would answer the activity's request.
        a.onRequestPermissionsResult(102, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle(1500);
        // The file lands in the public Pictures folder, in a folder named after the album title
        // and a file named after the first photo's caption.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Club vs United/Goal by Tiago.jpg");
        assertTrue(saved.isFile());
    }

    @Test
    public void galleryFromPushShowsTheAlbumPageByPage() throws Exception {
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, intent(GalleryActivity.class)
                .setData(Uri.parse("fcporto://12/a3"))).setup().get();
        Host.settle(2000);
        TextView description = a.findViewById(R.id.gallery_description_text);
        TextView counter = a.findViewById(R.id.gallery_counter);
        assertEquals("Club vs United", a.getTitle().toString());
        assertEquals("Goal by Tiago", description.getText().toString());
        // The counter is the 1-based position over the album size.
        assertEquals("1/3", counter.getText().toString());

        // Tapping play hides the description.
        a.findViewById(R.id.playBtn).performClick();
        assertFalse(a.isDescriptionVisible());

        ((ViewPager) a.findViewById(R.id.gallery_pager)).setCurrentItem(2);
        Host.settle(500);
        assertEquals("Kick-off", description.getText().toString());
        assertEquals("3/3", counter.getText().toString());
    }

    @Test
    public void videoPlayerPlaysTheBirthdayVideoAndReportsAFailedOne() throws Exception {
        Activity a = Robolectric.buildActivity(GalleryVideoActivity.class, intent(GalleryVideoActivity.class)
                .putExtra("bundle_gallery_media", new Media(Globals.BIRTHDAY_VIDEO_URL))
                .putExtra("bundle_gallery_title", "Happy birthday")).setup().get();
        Host.settle(2000);
        Player player = ((PlayerView) a.findViewById(R.id.gallery_video_player)).getPlayer();
        assertFalse(a.isFinishing());
        assertEquals(null, player.getPlayerError());
        // No error and a state past idle show playback was prepared.
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);

        Activity broken = Robolectric.buildActivity(GalleryVideoActivity.class, intent(GalleryVideoActivity.class)
                .putExtra("bundle_gallery_media", new Media(System.getProperty("api.base.url") + "media/none.mp4"))).setup().get();
        Host.settle(2000);
        assertTrue(broken.isFinishing());
        // A failed video still finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(broken).getResultCode());
    }
}
