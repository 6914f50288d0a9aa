package pt.android.fcporto.gamearea.teams.models;

/**
 * The match officials of one type (referee, assistants...), their names joined with ", ".
 */
public class RefereeRole extends IntervenerRole {

    /**
     * Which kind of official these names belong to; the names themselves go to the parent.
     */
    private String type;

    public RefereeRole(String name, String type) {
        super(name);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
