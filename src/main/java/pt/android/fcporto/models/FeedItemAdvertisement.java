package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * Source of an advertisement feed item: a picture, an optional title and buy button, and the link
 * opened on click.
 */
public class FeedItemAdvertisement {

    private String text;
    private String link;
    private Media medium;
    /**
     * Both flags are false when their keys are absent, so the title and button are hidden by
     * default.
     */
    @SerializedName("show_title") private boolean showTitle;
    @SerializedName("show_button") private boolean showButton;

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public Media getMedium() {
        return medium;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowButton() {
        return showButton;
    }
}
