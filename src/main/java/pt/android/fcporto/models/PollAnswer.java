/*
 * Holds one poll answer as received: its id, position and text.
 */
package pt.android.fcporto.models;

public class PollAnswer {

    private String uuid;
    private String position;
    private String text;

    public String getUuid() {
        return uuid;
    }

    public String getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
