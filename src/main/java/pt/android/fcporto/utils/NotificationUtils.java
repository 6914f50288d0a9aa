/*
 * Registers one notification channel per entry of the sound_names resource array, all in one
 * shared group, but only when BuildUtils.hasOreo() is true. The id, name and sound file arrays are
 * read in parallel by a running index. Each channel uses its own raw sound resource if one exists,
 * and otherwise the default notification sound.
 */
package pt.android.fcporto.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import pt.android.fcporto.R;

public class NotificationUtils {

    public static final String PUSH_NOTIFICATION_GROUP_ID = "fcporto_push_group";

    public static final String PUSH_NOTIFICATION_GROUP_NAME = "FCPorto Push Group";


    public static void updateNotificationChannels(Context context) {
        if (BuildUtils.hasOreo()) {
            Resources resources = context.getResources();
            // These three arrays must line up by position, and the id and sound arrays need at
            // least as many entries as the names array, or the loop goes out of bounds.
            String[] channelIdentifier = resources.getStringArray(R.array.sound_channel_identifier);
            String[] channelNames = resources.getStringArray(R.array.sound_names);
            String[] channelSound = resources.getStringArray(R.array.sound_files);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Index into channelIdentifier and channelSound, kept in step with the name being
            // processed.
            int counter = 0;

            // A single attribute set is shared by every channel's sound.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // Creates the group that each channel below joins through setGroup.
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                    PUSH_NOTIFICATION_GROUP_ID, PUSH_NOTIFICATION_GROUP_NAME));

            for (String notificationName : channelNames) {

                NotificationChannel channel =
                        new NotificationChannel(channelIdentifier[counter], notificationName,
                                NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
                channel.setShowBadge(true);
                channel.enableVibration(true);
                channel.setBypassDnd(false);
                channel.setGroup(PUSH_NOTIFICATION_GROUP_ID);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                String soundFile = channelSound[counter];
                String packageName = context.getPackageName();

                // getIdentifier returns 0 when no raw resource has this name, which sends the code
                // to the default sound branch.
                int soundResource = context.getResources().getIdentifier(soundFile, "raw",
                        packageName);

                if (soundResource > 0) {
                    channel.setSound(Uri.parse("android.resource://" + packageName + "/" +
                            soundResource), audioAttributes);
                } else {
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                }
                if (notificationManager != null) {
                    // Android keeps the sound and behaviour settings of an existing channel id, so
                    // running this again mostly updates names and does not reapply these settings.
                    notificationManager.createNotificationChannel(channel);
                }

                counter++;
            }
        }
    }

}
