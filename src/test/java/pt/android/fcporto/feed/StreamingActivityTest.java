/*
 * Robolectric test of the live stream screen, which plays while the Firebase stream state reports
 * it online and closes once it goes offline. The activity controller is driven through pause and
 * resume to check that playback stops and then restarts. The online flag is then set to 0, and it
 * is set back to 1 in a finally block so later tests find the stream online.
 */
package pt.android.fcporto.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.stream.StreamingActivity;

/** The live stream screen opened by fcporto://15, fed by the stream state in Firebase. */
@RunWith(AppTestRunner.class)
public class StreamingActivityTest {

    @Test
    public void showsTheLiveStreamAndClosesWhenItGoesOffline() throws Exception {
        ActivityController<StreamingActivity> controller = Robolectric.buildActivity(StreamingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fcporto://15"))).setup();
        Activity stream = controller.get();
        // The long settle gives the player time to start before isPlaying is checked.
        Host.settle(4000);
        String shown = Host.texts(stream.getWindow().getDecorView());
        assertTrue(shown.contains("PRE-MATCH SHOW | Live from the stadium before kick-off. | 1250 | "));
        assertFalse(stream.isFinishing());
        Player player = ((PlayerView) stream.findViewById(R.id.activity_stream_player_view)).getPlayer();
        assertTrue(player.isPlaying());

        // coming back from the background goes on with the stream
        controller.pause();
        // Pausing stops playback at once, without any settle.
        assertFalse(player.isPlaying());
        controller.resume();
        Host.settle(2000);
        // After resume, playback is checked only once the player has had a settle.
        assertTrue(player.isPlaying());

        DatabaseReference online = FirebaseDatabase.getInstance().getReference("v3/streaming/s0").child("online");
        try {
            online.setValue(0);
            Host.settle(500);
            // An offline flag finishes the screen.
            assertTrue(stream.isFinishing());
        } finally {
            online.setValue(1);
            Host.settle(500);
        }
    }
}
