/*
 * Turns the app's media into Cast MediaQueueItems and loads them on a receiver through the
 * companion library's VideoCastManager. The public builders wrap one item in a one-element array,
 * and rebuildQueue maps a list of Media to one item each. playItems sends any of these arrays as a
 * queue. Every item comes from the private buildMediaQueueItem, which fills the title, an optional
 * subtitle and image, the stream type and autoplay.
 */
package pt.android.fcporto.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.List;

import pt.android.fcporto.Globals;
import pt.android.fcporto.TargaryenApplication;
import pt.android.fcporto.models.Media;

/**
 * Builds Cast queue items from the app's media and loads them on the connected receiver.
 */
public class ChromeCastUtils {

    public static MediaQueueItem[] buildMediaQueueItems(int mediaType, String contentType, String title,
                                                        String image, String url, boolean isLive) {
        // Same as the seven-argument builder with no date, so the item gets no subtitle.
        return buildMediaQueueItems(mediaType, contentType, title, image, null, url, isLive);
    }

    public static MediaQueueItem[] buildMediaQueueItems(int mediaType, String contentType, String title,
                                                        String image, String date, String url, boolean isLive) {
        return new MediaQueueItem[]{buildMediaQueueItem(mediaType, contentType, title, image, date, url, isLive)};
    }

    /**
     * One queue item per media: type 2 is sent as an mp4 movie, anything else as a jpg photo.
     */
    public static MediaQueueItem[] rebuildQueue(List<Media> media) {
        // The array keeps list order, so an index into media is also the queue index that
        // playItems takes as startIndex.
        MediaQueueItem[] items = new MediaQueueItem[media.size()];
        for (int i = 0; i < media.size(); i++) {
            Media item = media.get(i);
            boolean isVideo = item.getType() == 2;
            // Gallery media are never live, so every item is buffered; the media date becomes the
            // subtitle when it is present.
            items[i] = buildMediaQueueItem(isVideo ? MediaMetadata.MEDIA_TYPE_MOVIE : MediaMetadata.MEDIA_TYPE_PHOTO,
                    isVideo ? "video/mp4" : "image/jpg", item.getName(), item.getImage(), item.getDate(),
                    item.getUrl(), false);
        }
        return items;
    }

    /**
     * Loads the queue on the receiver, starting at startIndex, without repeat.
     */
    public static void playItems(VideoCastManager castManager, MediaQueueItem[] items, int startIndex) {
        try {
            // The final null sends no custom data with the queue.
            castManager.queueLoad(items, startIndex, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        } catch (Exception e) {
            // Any exception is only logged; the caller is not told that the load failed.
            Log.e(Globals.TAG, "Exception thrown while loading the cast queue.", e);
        }
    }

    private static MediaQueueItem buildMediaQueueItem(int mediaType, String contentType, String title,
                                                      String image, String date, String url, boolean isLive) {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        // A null title becomes empty text rather than being passed on as null.
        metadata.putString(MediaMetadata.KEY_TITLE, title != null ? title : "");
        if (!TextUtils.isEmpty(date)) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, date);
        }
        if (!TextUtils.isEmpty(image)) {
            metadata.addImage(new WebImage(Uri.parse(image)));
        }

        // The URL is the content id the receiver loads; isLive picks the live or buffered stream
        // type.
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();

        // Autoplay starts each item when the previous one ends, and the preload time lets the
        // receiver start buffering the next item that many seconds before.
        return new MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(true)
                .setPreloadTime(TargaryenApplication.PRELOAD_TIME_S)
                .build();
    }
}
