/*
 * Adds a player number and a substitute flag to the intervener state. Subclasses choose the flag
 * at construction, but setSubstitute can still change it later.
 */
package pt.android.fcporto.gamearea.teams.models;

import pt.android.fcporto.models.Team;

public class PlayerRole extends IntervenerRole {
    private int number;
    private boolean isSubstitute;

    /**
     * The number is stored as given, with no range check.
     */
    public PlayerRole(Team team, String id, String name, int number, boolean isSubstitute) {
        super(team, id, name);
        this.number = number;
        this.isSubstitute = isSubstitute;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isSubstitute() {
        return isSubstitute;
    }

    public void setSubstitute(boolean substitute) {
        isSubstitute = substitute;
    }
}
