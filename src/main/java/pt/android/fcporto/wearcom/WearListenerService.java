/*
 * Answers messages from the watch: a request for user info triggers a data push through
 * WearCommunication, and a launch request opens MainActivity on the phone. The WearCommunication
 * is built on the first request with connectNow true, so its connection callback does that first
 * send. Later requests reuse it, and sendUserDataToWear reconnects on its own if the client has
 * dropped. Messages with any other path are ignored.
 */
package pt.android.fcporto.wearcom;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import pt.android.fcporto.main.MainActivity;

public class WearListenerService extends WearableListenerService {

    public static final String REQUEST_USER_INFO = "/request-user";
    public static final String LAUNCH_APP_PATH = "/launch-app-path";

    /**
     * Kept across messages for the life of this service instance, so later requests reuse its
     * client instead of building a new one.
     */
    private WearCommunication wearComm = null;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if(path.equals(REQUEST_USER_INFO)) {
            if(wearComm == null) {
                wearComm = new WearCommunication(this, true);
            } else {
                wearComm.sendUserDataToWear();
            }
        } else if(path.equals(LAUNCH_APP_PATH)) {
            Intent launchAppIntent = new Intent(this, MainActivity.class);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, because
            // there is no existing activity task to join.
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchAppIntent);
        }
    }
}
