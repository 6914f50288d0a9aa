package pt.android.fcporto.models;

/**
 * Source of a membership fees reminder: the payment deadline ("yyyy-MM-dd HH:mm") and the
 * payment page.
 */
public class FeedItemFees {

    /**
     * Kept as text; turning it into a date is up to the caller.
     */
    private String date;
    private String link;

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }
}
