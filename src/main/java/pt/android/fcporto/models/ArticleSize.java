package pt.android.fcporto.models;

/**
 * A size an article can be ordered in; its id is sent with the order.
 */
public class ArticleSize {

    private String id;
    /**
     * Shown to the user; only the id identifies the size.
     */
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
