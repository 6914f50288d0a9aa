package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

import pt.android.fcporto.BuildConfig;

/**
 * A notice shown at the top of the feed asking to update the app (its action opens the store).
 * It is shown only to builds older than bundle_version.
 */
public class FeedMessageModel {

    private String message;
    @SerializedName("bundle_version") private int bundleVersion;

    public String getMessage() {
        return message;
    }

    public boolean shouldDisplayMessage() {
        // A missing bundle_version reads as 0, which hides the message. With bundle_version 121,
        // build 120 sees it and build 121 does not.
        return BuildConfig.VERSION_CODE < bundleVersion;
    }
}
