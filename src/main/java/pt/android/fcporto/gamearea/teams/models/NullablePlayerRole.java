/*
 * A placeholder player for a team, with id "-1", name "Null" and number -1.
 */
package pt.android.fcporto.gamearea.teams.models;

import pt.android.fcporto.models.Team;

public class NullablePlayerRole extends PlayerRole {

    public NullablePlayerRole(Team team) {
        super(team, "-1", "Null", -1, false);
    }

}
