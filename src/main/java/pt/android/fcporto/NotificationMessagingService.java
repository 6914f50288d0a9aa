/*
 * Turns incoming push data messages into system notifications. onMessageReceived drops a message
 * that is a silent refresh, whose channel the user switched off, that is a birthday campaign link
 * for a logged-out user, or whose data is empty. Otherwise it may post an inbox-refresh event,
 * then builds a notification from HTML-decoded text. setActions, getUri and getIntent pick the tap
 * target, addRemoteActions adds buttons from a JSON list, and Glide loads any images
 * synchronously. Sound is chosen by channel id on Oreo and later and by a raw resource URI before
 * that. Each message gets a random id within one group, and on Nougat and later a group summary is
 * posted under id 0.
 */
package pt.android.fcporto;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.Action;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.android.fcporto.club.squad.PlayerProfileActivity;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.feed.modules.NewsDetailsActivity;
import pt.android.fcporto.gallery.GalleryActivity;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.poll.PollActivity;
import pt.android.fcporto.splash.SplashActivity;
import pt.android.fcporto.stream.StreamingActivity;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;

public class NotificationMessagingService extends FirebaseMessagingService {

    /**
     * Keys into the remote data map, except PUSH_KEY_URL, which is read from inside the JSON
     * object stored under PUSH_KEY_URL_OBJECT; PUSH_KEY_MESSAGE holds the body text and
     * PUSH_KEY_HEADER the title.
     */
    private static final String PUSH_KEY_REFRESH = "refresh";
    private static final String PUSH_KEY_URL = "url";
    private static final String PUSH_KEY_OP = "op";
    private static final String PUSH_KEY_SOUND = "s";
    private static final String PUSH_KEY_VIBRATION = "vib";
    private static final String PUSH_KEY_URL_OBJECT = "u";
    private static final String PUSH_KEY_MESSAGE = "title";
    private static final String PUSH_KEY_HEADER = "header";
    private static final String PUSH_KEY_PICTURE = "b";
    private static final String PUSH_KEY_LARGE_ICON = "ci";
    private static final String PUSH_KEY_CHANNEL = "channel";
    private static final String PUSH_KEY_ACTIONS = "pw_actions";

    /**
     * On Android M and later FLAG_IMMUTABLE is added to every PendingIntent built here;
     * FLAG_UPDATE_CURRENT makes a new PendingIntent that matches an existing one replace that
     * one's extras.
     */
    private int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();

        // Boolean.parseBoolean accepts only "true" in any case, so such a message shows nothing
        // and skips the inbox refresh too.
        if (isSilentNotification(data)) {
            return;
        }

        String channel;

        // A missing or empty channel falls back to "app_general", so every message maps to some
        // preference key.
        if (data.containsKey(PUSH_KEY_CHANNEL) && !TextUtils.isEmpty(data.get(PUSH_KEY_CHANNEL))) {
            channel = data.get(PUSH_KEY_CHANNEL);
        } else {
            channel = "app_general";
        }

        String channelPreferenceKey = Globals.getKeyForPushChannel(channel);

        // The preference defaults to enabled, so a channel the user never toggled still shows
        // notifications.
        if (!Utils.getNotificationPreference(channelPreferenceKey, true)) {
            return;
        }

        // This runs before handleHighlightRefresh, so a suppressed birthday campaign also posts no
        // refresh event.
        if (shouldIgnoreBirthdayNotification(data, channel)) {
            return;
        }

        handleHighlightRefresh(data);

        if (data == null || data.isEmpty()) {
            return;
        }

        // Both fields may carry HTML and are flattened to plain text; without a header the app
        // name becomes the title, and without a title the body is empty.
        String message = data.containsKey(PUSH_KEY_MESSAGE) ? getContentFromHtml(data.get(PUSH_KEY_MESSAGE)).toString() : "";
        String title = data.containsKey(PUSH_KEY_HEADER) ? getContentFromHtml(data.get(PUSH_KEY_HEADER)).toString() : getString(R.string.app_name);

        // The same plain message serves as collapsed text, ticker and, through getStyle, the
        // expanded text or picture summary.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_common_channel")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_porto)
                .setTicker(message)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setStyle(getStyle(data, message))
                .setGroup("fcporto_push_group")
                .setColor(ColorUtils.getColor(this, R.color.colorPrimary));

        // The summary stacks notifications that share this group key; it is posted only on Nougat
        // and later.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(this, "notification_common_channel")
                .setSmallIcon(R.drawable.ic_stat_porto)
                .setAutoCancel(true)
                .setGroup("fcporto_push_group")
                .setGroupSummary(true);

        // setActions sets the tap target first, then addRemoteActions appends buttons to the same
        // builder.
        setActions(notificationBuilder, data);
        addRemoteActions(notificationBuilder, data);

        String imageUrl = data.containsKey(PUSH_KEY_LARGE_ICON) ? data.get(PUSH_KEY_LARGE_ICON) : "";

        if (!TextUtils.isEmpty(imageUrl)) {
            // getImage waits for the download and gives null on failure, in which case no usable
            // large icon is shown.
            notificationBuilder.setLargeIcon(getImage(imageUrl));
        }

        // Background image used when the notification is shown on a wearable.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fundo_watch_android);
        notificationBuilder.extend(new NotificationCompat.WearableExtender().setBackground(bitmap));

        String sound = data.containsKey(PUSH_KEY_SOUND) ? data.get(PUSH_KEY_SOUND) : "";

        // From Oreo the sound belongs to the channel, so only the channel id is switched, and with
        // no sound value both builders keep the common channel; before Oreo, vibration, lights and
        // sound are set on the notification itself.
        if (BuildUtils.hasOreo()) {

            if (!TextUtils.isEmpty(sound)) {
                setNotificationChannelId(notificationBuilder, sound);
                setNotificationChannelId(summaryBuilder, sound);
            }

        } else {
            boolean vibration = false;

            // Only the exact string "1" enables vibration: wait 750 ms, vibrate 750 ms, pause 750
            // ms.
            if (data.containsKey(PUSH_KEY_VIBRATION) && data.get(PUSH_KEY_VIBRATION).equals("1")) {
                vibration = true;
            }

            if (vibration) {
                notificationBuilder.setVibrate(new long[]{750L, 750L, 750L});
            }

            notificationBuilder.setLights(Color.BLUE, 400, 200);
            notificationBuilder.setSound(getSoundUri(sound));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (BuildUtils.hasNougat()) {
            // The fixed id 0 makes each new summary replace the previous one instead of adding
            // another.
            notificationManager.notify(0, summaryBuilder.build());
        }

        // A random id keeps each message as its own notification rather than replacing the
        // previous one.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }

    /**
     * Finds the lower-cased sound name in sound_files and uses the same position in
     * sound_channel_identifier, so the two arrays must stay aligned; for example a name at index 2
     * selects the third identifier, and an unknown name falls back to index 0.
     */
    private void setNotificationChannelId(NotificationCompat.Builder builder, String sound) {
        Resources resources = getResources();

        String[] soundFiles = resources.getStringArray(R.array.sound_files);
        String[] soundChannelIdentifiers = resources.getStringArray(R.array.sound_channel_identifier);

        int soundChannelIdentifierPosition = getSoundIndex(soundFiles, sound.toLowerCase());

        if (soundChannelIdentifierPosition == -1) {
            soundChannelIdentifierPosition = 0;
        }

        builder.setChannelId(soundChannelIdentifiers[soundChannelIdentifierPosition]);
    }

    private void addRemoteActions(NotificationCompat.Builder notificationBuilder, Map<String, String> data) {
        // The HTML-decoded value is parsed as a JSON array, and each element's title and url
        // become a button that opens the url with ACTION_VIEW; an empty value adds nothing, and a
        // parse error stops the loop while keeping buttons already added.
        String actions = data.containsKey(PUSH_KEY_ACTIONS) ? getContentFromHtml(data.get(PUSH_KEY_ACTIONS)).toString() : "";

        if (TextUtils.isEmpty(actions)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(actions);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Action action = new Action(object);

                String title = action.getTitle();
                String url = action.getUrl();
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        pendingIntentFlags
                );

                notificationBuilder.addAction(new NotificationCompat.Action(0, title, pendingIntent));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive linear search that returns the first matching index or -1; the caller
     * lower-cases its key, so only lower-case entries can match.
     */
    private int getSoundIndex(String[] array, String object) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(object)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nougat and later pass the legacy mode explicitly; older releases use the one-argument form.
     */
    private CharSequence getContentFromHtml(String content) {
        if (BuildUtils.hasNougat()) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(content);
        }
    }

    /**
     * A non-empty picture value gives a big-picture layout with the message as summary; otherwise
     * the message is shown as expandable big text.
     */
    private NotificationCompat.Style getStyle(Map<String, String> data, CharSequence text) {

        String notificationPicture = data.containsKey(PUSH_KEY_PICTURE) ? getContentFromHtml(data.get(PUSH_KEY_PICTURE)).toString() : "";

        if (!TextUtils.isEmpty(notificationPicture)) {
            return new NotificationCompat.BigPictureStyle().bigPicture(getImage(notificationPicture)).setSummaryText(text);
        } else {
            return new NotificationCompat.BigTextStyle().bigText(text);
        }
    }

    /**
     * Resolves the lower-cased name as a raw resource of this package, so a value "Goal" looks up
     * raw/goal; an id of 0 (not found) or an empty name gives the system default notification
     * sound.
     */
    private Uri getSoundUri(String sound) {
        if (!TextUtils.isEmpty(sound)) {
            int resId = getResources().getIdentifier(sound.toLowerCase(), "raw", getPackageName());
            if (resId != 0) {
                return Uri.parse("android.resource://" + getPackageName() + "/" + resId);
            } else { //default one
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } else { //default one
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    /**
     * Submits a Glide bitmap load and blocks on it, then clears the target; an execution or
     * interrupt exception is printed and the method returns null.
     */
    private Bitmap getImage(String imageUrl) {
        FutureTarget<Bitmap> target = Glide.with(this).asBitmap().load(imageUrl).submit();

        try {
            Bitmap image = target.get();
            Glide.with(this).clear(target);
            return image;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result of getUri decides the tap target: null (bad JSON) sets none, Uri.EMPTY or a
     * scheme other than the app's deeplink scheme opens the splash screen, a known host stacks its
     * screen above MainActivity, an unknown host opens MainActivity alone, and a link with no host
     * sets none.
     */
    private void setActions(NotificationCompat.Builder notificationBuilder, Map<String, String> data) {
        Uri uri = getUri(data);

        if (uri == null) {
            return;
        } else if (uri == Uri.EMPTY) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(
                    this,
                    0,
                    getDefaultIntent(),
                    pendingIntentFlags
            ));
            return;
        }

        String scheme = uri.getScheme();

        if (scheme == null || !scheme.equalsIgnoreCase("fcporto")) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(
                    this,
                    0,
                    getDefaultIntent(),
                    pendingIntentFlags
            ));
            return;
        }

        String host = uri.getHost();
        if (host == null) {
            return;
        }

        Intent intent = getIntent(host);

        if (intent != null) {
            intent.setData(uri);

            Intent mainIntent = getMainIntent(uri);

            // getActivities shows the last intent on top, so Back returns to MainActivity, which
            // also receives the link as its data.
            notificationBuilder.setContentIntent(PendingIntent.getActivities(
                    this,
                    0,
                    new Intent[]{mainIntent, intent},
                    pendingIntentFlags
            ));
        } else {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(
                    this,
                    0,
                    getMainIntent(uri),
                    pendingIntentFlags
            ));
        }
    }

    private Uri getUri(Map<String, String> data) {
        try {
            String pushOptionsAsJson = data.containsKey(PUSH_KEY_URL_OBJECT) ? data.get(PUSH_KEY_URL_OBJECT) : "";

            if (TextUtils.isEmpty(pushOptionsAsJson)) {
                return Uri.EMPTY;
            }

            JSONObject pushOptions = new JSONObject(pushOptionsAsJson);

            if (pushOptions.has(PUSH_KEY_URL)) {
                return Uri.parse(pushOptions.getString(PUSH_KEY_URL));
            }

            return Uri.EMPTY;
        } catch (JSONException e) {
            Log.e(Globals.TAG, "JSONException on receiving a notification.", e);
        }

        return null;
    }


    private Intent getMainIntent(Uri uri) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The link is attached here so MainActivity gets it both in the stacked case and when it
        // is opened alone.
        mainIntent.setData(uri);
        return mainIntent;
    }

    // Maps the deeplink host to the screen opened on top of the main screen
    private Intent getIntent(String host) {
        Intent intent;
        // Hosts "7" and "14" open the same screen; any host not listed returns null, so setActions
        // opens MainActivity alone.
        switch (host) {
            case "1":
                intent = new Intent(this, NewsDetailsActivity.class);
                break;
            case "7":
            case "14":
                intent = new Intent(this, GameAreaActivity.class);
                break;
            case "15":
                intent = new Intent(this, StreamingActivity.class);
                break;
            case "12":
                intent = new Intent(this, GalleryActivity.class);
                break;
            case "9":
                intent = new Intent(this, PlayerProfileActivity.class);
                break;
            case "18":
                intent = new Intent(this, PollActivity.class);
                break;
            case "16":
                intent = getBirthdayIntent();
                break;
            default:
                intent = null;
                break;
        }
        return intent;
    }

    /**
     * Opens the video screen preloaded through its extras with the birthday video and its
     * localized title.
     */
    private Intent getBirthdayIntent() {
        Intent intent = new Intent(this, GalleryVideoActivity.class);
        intent.putExtra("bundle_gallery_media", new Media(Globals.BIRTHDAY_VIDEO_URL));
        intent.putExtra("bundle_gallery_title", getString(R.string.feed_item_birthday_title));
        return intent;
    }

    /**
     * Used for notifications with no link or a link in another scheme; it opens the splash screen
     * in a new task.
     */
    private Intent getDefaultIntent() {
        Intent intent = new Intent(this, SplashActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private boolean isSilentNotification(Map<String, String> data) {
        return data.containsKey(PUSH_KEY_REFRESH) && Boolean.parseBoolean(data.get(PUSH_KEY_REFRESH));
    }

    private void handleHighlightRefresh(Map<String, String> data) {
        // Only an "op" value that parses to exactly 1 posts the event; a non-numeric value throws
        // NumberFormatException out of onMessageReceived.
        if (data.containsKey(PUSH_KEY_OP)
                && Integer.parseInt(data.get(PUSH_KEY_OP)) == 1) {
            EventBus.getDefault().post(new MessageEvent("Refresh inbox", MessageEvent.REFRESH_INBOX));
        }
    }

    /**
     * Handle birthday notification before the user logs in into the application.
     *
     * @param data Push message data
     * @return True, if the notification contains a birthday deeplink and the user is not logged in
     */

    private boolean shouldIgnoreBirthdayNotification(Map<String, String> data, String channel) {
        // The link is read where setActions reads it, from inside the "u" JSON object.
        Uri uri = getUri(data);
        // Only the "campaigns" channel is checked; null and Uri.EMPTY have no scheme, so they pass
        // through, and the host test here ignores case.
        if (channel.equals("campaigns") && uri != null) {
            if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("fcporto")) {
                String host = uri.getHost();
                if (host != null && host.equalsIgnoreCase("16") && !UserUtils.isLoggedIn()) {
                    return true;
                }
            }
        }
        return false;
    }
}
