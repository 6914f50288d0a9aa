/*
 * Holds the state every intervener role shares: a team, an id, a name and a list of badges, each
 * with a getter and a setter. Both constructors start the badge list empty, so getBadges returns a
 * non-null list unless setBadges later replaces it with null. Subclasses add player details on top
 * of this state.
 */
package pt.android.fcporto.gamearea.teams.models;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.models.GameTeamsBadgeItem;
import pt.android.fcporto.models.Team;

/**
 * {@see MainPlayerRole}, {@see SubstitutePlayerRole} & {@see CoachRole} extend from this class,
 * as they all receive 'name, code, team' since they are considered as 'Intervieners'
 */
public abstract class IntervenerRole {
    private Team team;
    private String Id;
    private String name;
    private List<GameTeamsBadgeItem> badges;

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GameTeamsBadgeItem> getBadges() {
        return badges;
    }

    public void setBadges(List<GameTeamsBadgeItem> badges) {
        this.badges = badges;
    }

    /**
     * The full constructor, which every subclass shown here calls through super.
     */
    public IntervenerRole(Team team, String id, String name) {
        this.team = team;
        Id = id;
        this.name = name;
        this.badges = new ArrayList<>();
    }

    /**
     * The name-only form leaves team and id null, but the badge list is still created empty.
     */
    public IntervenerRole(String name) {
        this.name = name;
        this.badges = new ArrayList<>();
    }

    /**
     * The output includes the team's and the badges' own toString text, so the string grows with
     * the number of badges.
     */
    @Override
    public String toString() {
        return "IntervenerRole{" +
                "team=" + team +
                ", Id='" + Id + '\'' +
                ", name='" + name + '\'' +
                ", badges=" + badges +
                '}';
    }
}
