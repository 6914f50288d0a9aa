package pt.android.fcporto.models;

/**
 * Promotional popup from the settings: shown when active is 1, delay seconds after the main
 * screen opens and at most once every interval seconds.
 */
public class PopUpModel {

    /**
     * Any value but 1 keeps the popup hidden; a missing key gives 0.
     */
    private int active;
    /**
     * Seconds, e.g. 5 waits five seconds after the main screen opens.
     */
    private int delay;
    private int interval;
    private String url;
    private String link;
    private String title;

    public int getActive() {
        return active;
    }

    public int getDelay() {
        return delay;
    }

    public int getInterval() {
        return interval;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
