// Stand-in for the Cast companion library's video cast manager. No Cast device is ever found
// here: the manager is never connected or connecting, hides the cast menu button, takes no
// volume keys and refuses to load a queue, so the app keeps to its local playback.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.Locale;

public class VideoCastManager {

    public static final int FEATURE_DEBUGGING = 1;
    public static final int FEATURE_LOCKSCREEN = 1 << 1;
    public static final int FEATURE_NOTIFICATION = 1 << 2;
    public static final int FEATURE_WIFI_RECONNECT = 1 << 3;
    public static final int FEATURE_AUTO_RESUME = 1 << 4;
    public static final int FEATURE_CAPTIONS_PREFERENCE = 1 << 5;

    private static VideoCastManager sInstance;

    private VideoCastManager() {
    }

    /**
     * Every argument is ignored here, while the companion library uses applicationId to choose the
     * receiver app it launches.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager();
        }
        return sInstance;
    }

    /** Null until initialize has run. */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public VideoCastManager setVolumeStep(double step) {
        return this;
    }

    /**
     * The flags are ignored here, so none of these features ever turns on, unlike in the companion
     * library.
     */
    public void enableFeatures(int features) {
    }

    public void setNextPreviousVisibilityPolicy(int policy) {
    }

    public void setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
    }

    public void setCastControllerImmersive(boolean immersive) {
    }

    /** Consumers are never called: no Cast event ever happens. */
    public void addVideoCastConsumer(VideoCastConsumer consumer) {
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
    }

    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    /** The route button of the menu, hidden because no Cast device is around. */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setVisible(false);
        }
        return item;
    }

    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void setActiveTrackIds(long[] trackIds) {
    }
}
