package pt.android.fcporto.models;

/**
 * Answer to marking or unmarking a favourite player: whether the player is now marked.
 */
public class Bookmark {

    /**
     * The state after the request, as sent back in the answer.
     */
    private boolean bookmarked;

    public boolean isBookmarked() {
        return bookmarked;
    }
}
