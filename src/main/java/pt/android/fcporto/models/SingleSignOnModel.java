package pt.android.fcporto.models;

/**
 * A single sign-on page to open: the sign-in form or the sign-out address.
 */
public class SingleSignOnModel {

    /**
     * Null when the answer has no url key.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
