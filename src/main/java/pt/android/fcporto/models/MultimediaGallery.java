package pt.android.fcporto.models;

import java.util.List;

/**
 * The album of a match: its pictures and videos.
 */
public class MultimediaGallery {

    private String id;
    private String title;
    /**
     * Null when the JSON has no media key, since Gson leaves absent fields unset.
     */
    private List<Media> media;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Gson fills it as an ArrayList, which callers rely on.
     */
    public List<Media> getMedia() {
        return media;
    }
}
