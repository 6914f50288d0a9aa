/*
 * A bench player. It passes isSubstitute true to PlayerRole and has no captain flag.
 */
package pt.android.fcporto.gamearea.teams.models;

import pt.android.fcporto.models.Team;

public class SubstitutePlayerRole extends PlayerRole {

    public SubstitutePlayerRole(Team team, String id, String name, int number) {
        super(team, id, name, number, true);
    }
}
