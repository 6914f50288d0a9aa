/*
 * Groups the app settings read from JSON: an optional popup, update information and a list of feed
 * messages taken from "feed_messages". Each part is null when its key is absent.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SettingsModel {

    private PopUpModel popup;

    private UpdateModel update;

    @SerializedName("feed_messages")
    private ArrayList<FeedMessageModel> feedMessages;

    public PopUpModel getPopup() {
        return popup;
    }

    public void setPopup(PopUpModel popup) {
        this.popup = popup;
    }

    public UpdateModel getUpdate() {
        return update;
    }

    public void setUpdate(UpdateModel update) {
        this.update = update;
    }

    public ArrayList<FeedMessageModel> getFeedMessages() {
        return feedMessages;
    }

    public void setFeedMessages(ArrayList<FeedMessageModel> feedMessages) {
        this.feedMessages = feedMessages;
    }
}
