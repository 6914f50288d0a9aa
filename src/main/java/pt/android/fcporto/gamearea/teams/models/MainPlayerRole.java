/*
 * A starting player. It always passes isSubstitute false to PlayerRole and adds a captain flag.
 * The flag has no setter, so it is fixed at construction.
 */
package pt.android.fcporto.gamearea.teams.models;

import pt.android.fcporto.models.Team;

public class MainPlayerRole extends PlayerRole {
    private boolean isCaptain;

    public boolean isCaptain() {
        return isCaptain;
    }

    public MainPlayerRole(Team team, String id, String name,
                          int number, boolean isCaptain) {
        super(team, id, name, number, false);
        this.isCaptain = isCaptain;
    }

    /**
     * A shortcut for a starter who is not captain.
     */
    public MainPlayerRole(Team team, String id, String name, int number) {
        super(team,id,name,number,false);
        isCaptain = false;
    }
}
