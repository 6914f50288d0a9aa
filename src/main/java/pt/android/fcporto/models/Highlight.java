package pt.android.fcporto.models;

import android.content.Context;

import java.util.Date;
import java.util.List;

import pt.android.fcporto.utils.DateUtils;

/**
 * A news article: title, cover, introduction and a body of items. Its keys match
 * FeedItemCommonPost, so it can stand in as a highlight feed item's source.
 */
public class Highlight {

    /**
     * Kept as text and parsed only when the elapsed time is asked for; the pattern below has
     * minutes but no seconds.
     */
    private String id;
    private String title;
    private String date;
    private Media cover;
    private Media medium;
    private String introduction;
    private List<HighlightItem> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Media getCover() {
        return cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<HighlightItem> getItems() {
        return items;
    }

    /**
     * Null when the date cannot be parsed.
     */
    public String getTimePassed(Context context) {
        // Any other shape, including seconds or a missing time, gives null rather than an elapsed
        // time.
        Date converted = DateUtils.stringToDate(date, "yyyy-MM-dd HH:mm");
        return converted != null ? DateUtils.getTimePassed(context, converted) : null;
    }
}
