/*
 * Sets up process-wide services at startup and offers analytics and cast helpers to the rest of
 * the app. onCreate runs its steps in a fixed order: a data wipe gated by a version check, the
 * context provider, push registration, the sound setting, a reset of the fees popup flag, cast
 * setup and then Firebase. Screen and event reports share one tracker that is created on first
 * use. loadQueue sends a media queue to the cast device and listens for its result once.
 */
package pt.android.fcporto;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;
import com.google.firebase.FirebaseApp;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.FileUtils;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPSettingsUtils;

public class TargaryenApplication extends Application {

    public static final double VOLUME_INCREMENT = 0.05;
    public static final int PRELOAD_TIME_S = 20;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before initPushwoosh, so the user lookup there sees the state after any wipe.
        if (Utils.checkIfAppVersionDiffers(this)) {
            FileUtils.clearApplicationData(this);
        }

        ContextProvider.create(this);

        initPushwoosh();

        Utils.setSoundActive(this, TPSettingsUtils.isSoundEnabled(this));

        UserUtils.setFeesPopupShown(false);

        setUpChromecast();

        // Firebase initialization
        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    /**
     * Returns nothing: on the first call it creates mTracker from the fcp_tracker config, holding
     * the instance lock so two first calls cannot both create one.
     */
    synchronized public void getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.fcp_tracker);
        }
    }

    public void sendScreenView(String screenName) {
        getDefaultTracker();
        // The Tracker keeps the screen name it is given, so later hits from this tracker carry it
        // too.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(final String category, final String action) {
        sendEvent(category, action, "", "");
    }

    public void sendEvent(final String category, final String action, final String label) {
        sendEvent(category, action, label, "");
    }

    /**
     * The shorter overloads pass empty strings; value is parsed as a long only when non-empty, so
     * a non-numeric value throws NumberFormatException before anything is sent.
     */
    public void sendEvent(final String category, final String action, final String label, final String value) {
        getDefaultTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);

        if (!TextUtils.isEmpty(value)) {
            eventBuilder.setValue(Long.parseLong(value));
        }

        mTracker.send(eventBuilder.build());
    }

    private void setUpChromecast() {
        // Registers the cast manager with its receiver app id and the library's controller
        // activity, and sets a volume step of 0.05 (5%) per press.
        VideoCastManager.initialize(this,
                this.getString(R.string.chromecast_app_id),
                VideoCastControllerActivity.class, null)
                .setVolumeStep(TargaryenApplication.VOLUME_INCREMENT)
                .enableFeatures(
                        VideoCastManager.FEATURE_NOTIFICATION |
                                VideoCastManager.FEATURE_DEBUGGING |
                                VideoCastManager.FEATURE_LOCKSCREEN |
                                VideoCastManager.FEATURE_WIFI_RECONNECT |
                                VideoCastManager.FEATURE_AUTO_RESUME |
                                VideoCastManager.FEATURE_CAPTIONS_PREFERENCE
                );

        VideoCastManager.getInstance().setNextPreviousVisibilityPolicy(1);

        // Passes the device's default locale to the receiver launch options.
        VideoCastManager.getInstance().setLaunchOptions(false, Locale.getDefault());

        VideoCastManager.getInstance().setCastControllerImmersive(false);
    }

    public void loadQueue(MediaQueueItem[] mediaQueueItem, int startIndex) throws TransientNetworkDisconnectionException, NoConnectionException {
        final VideoCastManager mCastManager = VideoCastManager.getInstance();

        // The listener is added before queueLoad so the result callback is never missed; it clears
        // active tracks with an empty id array on success and removes itself after the load result
        // whatever the status.
        mCastManager.addVideoCastConsumer(new VideoCastConsumerImpl() {
            @Override
            public void onMediaQueueOperationResult(int operationId, int status) {
                // Operation 1 is the queue load; status 0 means it succeeded
                if (operationId == 1) {
                    if (status == 0) {
                        mCastManager.setActiveTrackIds(new long[0]);
                    }
                    mCastManager.removeVideoCastConsumer(this);
                }
            }
        });

        // Playback starts at startIndex with repeat turned off and no custom data.
        mCastManager.queueLoad(mediaQueueItem, startIndex, MediaStatus
                .REPEAT_MODE_REPEAT_OFF, null);
    }

    private void initPushwoosh() {
        UserModel userModel = UserUtils.getLoggedUser();

        boolean isUserLoggedIn = userModel != null && !TextUtils.isEmpty(userModel.getId());

        // With no user or an empty id the device registers under "0", so every logged-out device
        // shares that id.
        String userId = isUserLoggedIn ? userModel.getId() : "0";

        Pushwoosh.getInstance().setUserId(userId);
        Pushwoosh.getInstance().setTags(getTags());
        Pushwoosh.getInstance().registerForPushNotifications();
    }

    private TagsBundle getTags() {
        List<String> subscribedChannels = new ArrayList<>();
        subscribedChannels.add("app_general");
        subscribedChannels.add("match_start_end");
        subscribedChannels.add("match_results");
        subscribedChannels.add("match_goals");
        subscribedChannels.add("match_events");
        subscribedChannels.add("campaigns");
        subscribedChannels.add("streaming");

        // Every device is tagged with all seven channels no matter what its preferences are;
        // "app_general" and "campaigns" are also the names onMessageReceived checks, and
        // switched-off channels are filtered on the device.
        return new TagsBundle.Builder().putList("Subscribed Channels", subscribedChannels).build();
    }
}
