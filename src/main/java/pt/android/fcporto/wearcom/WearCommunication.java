/*
 * Pushes the logged-in user's club data from the phone to connected watches through the Wearable
 * Data and Message APIs. A GoogleApiClient is built on demand. Once it connects,
 * sendUserDataToWear reads the session, QR code, profile picture, seat and tickets from settings.
 * handleSendDataToWear packs them into one data item at WEAR_DATA_PATH, and sendUserNotLogged
 * writes a data item holding only a time stamp. After either put completes, a SendTypeToWearTask
 * sends every connected node an empty message whose path is a flag naming the user's case. The
 * client field is shared by all these steps, and every send needs it connected first.
 */
package pt.android.fcporto.wearcom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.wear.WearAnualSeat;
import pt.android.fcporto.models.wear.WearTickets;
import pt.android.fcporto.models.wear.WearUser;
import pt.android.fcporto.utils.DataMapParcelableUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPSettingsUtils;

public class WearCommunication {

    /**
     * Each PARCELABLE_ key names the entry inside a nested DataMap, and that nested map is stored
     * in the data item under the matching DATA_MAP_ key.
     */
    public static final String PARCELABLE_DATA_MAP_USER_KEY = "parcelable-data-map-user";
    public static final String PARCELABLE_DATA_MAP_ANUAL_SEAT_KEY = "parcelable-data-map-anual-seat";
    public static final String PARCELABLE_DATA_MAP_TICKETS_KEY = "parcelable-data-map-tickets";
    public static final String DATA_MAP_USER_KEY = "data-map-user";
    public static final String DATA_MAP_ANUAL_SEAT_KEY = "data-map-anual-seat";
    public static final String DATA_MAP_TICKETS_KEY = "data-map-tickets";
    public static final String ASSET_QRCODE_ANUAL_SEAT_KEY = "asset-qrcode-anual-seat";
    public static final String ASSET_USER_PROFILE_KEY = "asset-user-profile";
    /**
     * These five flag values are not data item keys: each is used as the path of an empty message,
     * sent after the data item is written, telling the watch which case applies.
     */
    public static final String ANUAL_SEAT_FLAG = "anual-seat-flag";
    public static final String TICKETS_FLAG = "tickets-flag";
    public static final String ANUAL_SEAT_WITH_TICKETS_FLAG = "anual-seat-with-tickets-flag";
    public static final String USER_NOT_LOGGED_FLAG = "not-logged-flag";
    public static final String USER_WITHOUT_ANUAL_SEAT_OR_TICKETS_FLAG = "without-anual-seat-or-tickets-flag";
    public static final String START_ACTIVITY_PATH = "/start-activity";
    public static final String WEAR_DATA_PATH = "/wear-data";
    public static final String WEAR_DATA_PHOTO_PATH = "/wear-data-photo";

    /**
     * Null until connectToGoogleApiAndSendData runs; each run of that method replaces it with a
     * fresh client, and every send method uses whichever client is held here.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private Context context;

    /**
     * When connectNow is false no client is built, so the send methods stay inert until
     * sendUserDataToWear creates one.
     */
    public WearCommunication(final Context context, boolean connectNow) {
        this.context = context;

        if(connectNow)
            connectToGoogleApiAndSendData();
    }

    /**
     * Connecting is asynchronous, so nothing is sent here: the data goes out later from
     * onConnected, which calls back into sendUserDataToWear.
     */
    private void connectToGoogleApiAndSendData(){
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.e("FCP Wear App", "Connected to Data API and data sent!");

                        // sendUserDataToWear builds and connects yet another client when this one
                        // is not connected, so the check keeps this callback from starting a
                        // second connection.
                        if (mGoogleApiClient.isConnected()) {
                            sendUserDataToWear();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.e("FCP Wear App", "Connection to Data API Suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e("FCP Wear App ERROR", "Error when trying to connect to Data API!");
                    }
                })
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * With a connected client it reads settings and sends right away. Otherwise it only starts a
     * connection, and the connection callback calls this method again, so one call still ends with
     * the data sent. A session without a user counts as not logged in.
     */
    public void sendUserDataToWear() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // get data to send
            LoginResponseModel session =
                    TPSettingsUtils.getObjectFromSettings(context, "preferences_v2:session",
                            LoginResponseModel.class);
            if (session != null && session.getUser() != null) {
                String qrCodeImage =
                        TPSettingsUtils.getObjectFromSettings(context, "preferences_v2:qrcode",
                                String.class);
                String userProfilePicture =
                        TPSettingsUtils.getObjectFromSettings(context, "preferences_v2:player_profile_picture",
                                String.class);
                WearAnualSeat anualSeat =
                        TPSettingsUtils.getObjectFromSettings(context, WearUtils.ANUAL_SEAT_WEAR_DATA,
                                WearAnualSeat.class);
                WearTickets tickets =
                        TPSettingsUtils.getObjectFromSettings(context, WearUtils.TICKETS_WEAR_DATA,
                                WearTickets.class);

                // The membership code falls back to an empty string when the user has no
                // membership, so a WearUser is still built and sent.
                handleSendDataToWear(qrCodeImage, userProfilePicture,
                        new WearUser(
                                session.getUser().getNameToDisplay(),
                                (session.getUser().getMembership() != null ?
                                        session.getUser().getMembership().getCurrentCode() : "")),
                        anualSeat,
                        tickets);
            } else {
                // The client is known to be connected here, which sendUserNotLogged relies on,
                // since it never checks the client itself.
                sendUserNotLogged();
            }
        } else {
            connectToGoogleApiAndSendData();
        }
    }

    /**
     * Builds a fresh request at WEAR_DATA_PATH, so each call describes the full state: every part
     * that is null is left out rather than kept from an earlier put.
     */
    private void handleSendDataToWear(String qrCodeImage, String userProfilePicture,
                                      WearUser user, WearAnualSeat anualSeat, WearTickets tickets) {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(WEAR_DATA_PATH);

        // The QR code is stored in settings as a base64 string; it is decoded to a bitmap and sent
        // as an Asset rather than inline, and the profile picture below goes the same way.
        if (qrCodeImage != null) {
            Asset qrCodeAsset = Utils.createAssetFromBitmap(Utils.decodeBase64(qrCodeImage));
            dataMapRequest.getDataMap().putAsset(ASSET_QRCODE_ANUAL_SEAT_KEY, qrCodeAsset);
        } else {
            dataMapRequest.getDataMap().remove(ASSET_QRCODE_ANUAL_SEAT_KEY);
        }

        if (userProfilePicture != null) {
            Asset profileAsset = Utils.createAssetFromBitmap(Utils.decodeBase64(userProfilePicture));
            dataMapRequest.getDataMap().putAsset(ASSET_USER_PROFILE_KEY, profileAsset);
        } else {
            dataMapRequest.getDataMap().remove(ASSET_USER_PROFILE_KEY);
        }

        // Each model is wrapped in its own DataMap through DataMapParcelableUtils under its
        // PARCELABLE_ key, and that map is nested under the DATA_MAP_ key, so the watch reads both
        // keys to get it back.
        if (user != null) {
            DataMap userParcelable = new DataMap();
            DataMapParcelableUtils.putParcelable(userParcelable, PARCELABLE_DATA_MAP_USER_KEY, user);
            dataMapRequest.getDataMap().putDataMap(DATA_MAP_USER_KEY, userParcelable);
        } else {
            dataMapRequest.getDataMap().remove(DATA_MAP_USER_KEY);
        }

        if (anualSeat != null) {
            DataMap anualSeatParcelable = new DataMap();
            DataMapParcelableUtils.putParcelable(anualSeatParcelable, PARCELABLE_DATA_MAP_ANUAL_SEAT_KEY,
                    anualSeat);
            dataMapRequest.getDataMap().putDataMap(DATA_MAP_ANUAL_SEAT_KEY, anualSeatParcelable);
        } else {
            dataMapRequest.getDataMap().remove(DATA_MAP_ANUAL_SEAT_KEY);
        }

        if(tickets != null) {
            DataMap ticketsParcelable = new DataMap();
            DataMapParcelableUtils.putParcelable(ticketsParcelable, PARCELABLE_DATA_MAP_TICKETS_KEY,
                    tickets);
            dataMapRequest.getDataMap().putDataMap(DATA_MAP_TICKETS_KEY, ticketsParcelable);
        } else {
            dataMapRequest.getDataMap().remove(DATA_MAP_TICKETS_KEY);
        }

        // always add millis to force a data update
        dataMapRequest.getDataMap().putLong("time", new Date().getTime());

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // The flag message is sent only from this callback, after the put has finished, and it is
        // sent whatever the status; a failed put is only visible in the log.
        Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d("Success!", "Sending data was successful: " + dataItemResult.getStatus()
                                .isSuccess());
                        // Checks run from the fullest case down, so the first match wins. Example:
                        // QR code, user and seat present with tickets null fails the first test
                        // and sends ANUAL_SEAT_FLAG; user and tickets present with no QR code
                        // falls through to TICKETS_FLAG.
                        if (qrCodeImage != null && user != null && anualSeat != null && tickets != null)
                            new SendTypeToWearTask().execute(ANUAL_SEAT_WITH_TICKETS_FLAG);
                        else if (qrCodeImage != null && user != null && anualSeat != null)
                            new SendTypeToWearTask().execute(ANUAL_SEAT_FLAG);
                        else if (user != null && tickets != null)
                            new SendTypeToWearTask().execute(TICKETS_FLAG);
                        else if (user != null)
                            new SendTypeToWearTask().execute(USER_WITHOUT_ANUAL_SEAT_OR_TICKETS_FLAG);
                        else
                            new SendTypeToWearTask().execute(USER_NOT_LOGGED_FLAG);
                    }
                });
    }

    /**
     * Requires a connected client, as it uses the field directly. The new item at WEAR_DATA_PATH
     * carries only the time stamp, so the user, seat, ticket and image entries of an earlier item
     * at that path are no longer present.
     */
    public void sendUserNotLogged() {
        final PutDataMapRequest dataMapRequest = PutDataMapRequest.create(WEAR_DATA_PATH);
        dataMapRequest.getDataMap().putLong("time", new Date().getTime());
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d("Success!", "Sending NOT LOGGED was successful: " + dataItemResult.getStatus()
                                .isSuccess());
                        new SendTypeToWearTask().execute(USER_NOT_LOGGED_FLAG);
                    }
                });
    }

    /**
     * Async tasks
     */
    public class StartWearableActivityTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            // getNodes blocks on await, which is why the node lookup and the sends run in
            // doInBackground, off the main thread.
            Collection<String> nodes = getNodes();
            for (String node : nodes) {
                sendStartActivityMessage(node);
            }
            return null;
        }
    }

    /**
     * Takes the flag as its first argument and sends it as a message path to each connected node;
     * only args[0] is read.
     */
    public class SendTypeToWearTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            Collection<String> nodes = getNodes();
            for (String node : nodes) {
                sendTypeMessage(node, args[0]);
            }
            return null;
        }
    }

    /**
     * Communication
     */
    private Collection<String> getNodes() {
        // The set drops duplicate node ids; when no watch is connected it comes back empty and the
        // callers send nothing.
        HashSet<String> results = new HashSet<>();

        // await blocks the calling thread until the node list arrives, so this must only be called
        // from the background tasks above.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    /**
     * The payload is empty because the path itself is the signal; a failed send is logged with its
     * status code and is not retried.
     */
    private void sendStartActivityMessage(String node) {
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node, START_ACTIVITY_PATH, new byte[0])
                .setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e("Error!", "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
    }

    /**
     * Same shape as sendStartActivityMessage, but the flag string itself becomes the message path.
     */
    private void sendTypeMessage(String node, String flagType) {
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node, flagType, new byte[0])
                .setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e("Error!", "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
    }

    /**
     * False before any client has been built as well as while one is still connecting.
     */
    public boolean isConnectedToGoogleApi() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }
}
