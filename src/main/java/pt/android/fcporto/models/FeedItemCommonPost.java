package pt.android.fcporto.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import pt.android.fcporto.utils.DateUtils;

/**
 * Source of the post-like feed items (social posts, photos, videos, highlights). Its keys match
 * Highlight's, so a highlight converts into one.
 */
public class FeedItemCommonPost {

    private String id;
    private String title;
    private String date;
    private Media medium;
    private Media cover;
    private List<Media> gallery;
    /**
     * Read from items_count; 0 when the key is absent.
     */
    @SerializedName("items_count") private int itemsCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null, so callers can format it directly.
     */
    public String getTitleToDisplay() {
        // Empty instead of null, so the result can go straight into formatting.
        return title != null ? title : "";
    }

    public String getDate() {
        return date;
    }

    public Media getMedium() {
        return medium;
    }

    public Media getCover() {
        return cover;
    }

    public List<Media> getGallery() {
        return gallery;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    /**
     * Null when the date cannot be parsed.
     */
    public String getTimePassed(Context context) {
        // Any other date format, or a missing date, gives null instead of the time passed.
        Date converted = DateUtils.stringToDate(date, "yyyy-MM-dd HH:mm");
        return converted != null ? DateUtils.getTimePassed(context, converted) : null;
    }
}
