/*
 * A coach intervener whose team, id and name go straight to the base class.
 */
package pt.android.fcporto.gamearea.teams.models;

import pt.android.fcporto.models.Team;

public class CoachRole extends IntervenerRole {


    public CoachRole(Team team, String id, String name) {
        super(team, id, name);
    }
}
