/*
 * Builds a fixture enriched with who took part in the match: players, referees and both coaches,
 * read from JSON through Gson names and carried between Android components as a Parcelable. It
 * starts from a plain Fixture whose fields are copied in, or from a Parcel.
 * getPlayersAndSubstitutes filters the player list by team and turns each entry into a starter or
 * substitute role for display. getRefereesWithRole merges referees that share a role type into one
 * entry. The Parcel layout is the parent Fixture's fields followed by this class's four fields, so
 * writing and reading must keep that order.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.gamearea.teams.models.MainPlayerRole;
import pt.android.fcporto.gamearea.teams.models.PlayerRole;
import pt.android.fcporto.gamearea.teams.models.RefereeRole;
import pt.android.fcporto.gamearea.teams.models.SubstitutePlayerRole;

/**
 * Classe que contém os intervenientes do jogo: jogadores em campo, árbitros e treinadores
 */
public class MatchInterveners extends Fixture implements Parcelable {

    /**
     * Holds the players of both teams together; getPlayersAndSubstitutes separates them by team
     * id.
     */
    @SerializedName("players")
    private List<PlayerIntervener> players;

    /**
     * Each entry pairs a role type with a person; several entries may share a type and are merged
     * by getRefereesWithRole.
     */
    @SerializedName("referees")
    private List<Referee> referees;

    @SerializedName("home_coach")
    private Intervener homeCoach;

    @SerializedName("away_coach")
    private Intervener awayCoach;

    public List<PlayerIntervener> getPlayers() {
        return players;
    }

    public void setPlayers(List<PlayerIntervener> players) {
        this.players = players;
    }

    public List<Referee> getReferees() {
        return referees;
    }

    public void setReferees(List<Referee> referees) {
        this.referees = referees;
    }

    public Intervener getHomeCoach() {
        return homeCoach;
    }

    public void setHomeCoach(Intervener homeCoach) {
        this.homeCoach = homeCoach;
    }

    public Intervener getAwayCoach() {
        return awayCoach;
    }

    public void setAwayCoach(Intervener awayCoach) {
        this.awayCoach = awayCoach;
    }

    /**
     * Copies the Fixture fields one by one through the inherited setters, so a new Fixture field
     * is only carried over if a line is added here; the intervener lists and coaches stay null
     * until set.
     */
    public MatchInterveners(Fixture fixture) {
        this.setId(fixture.getId());
        this.setDate(fixture.getDate());
        this.setCompetition(fixture.getCompetition());
        this.setHomeTeam(fixture.getHomeTeam());
        this.setAwayTeam(fixture.getAwayTeam());
        this.setHomeTeamScore(fixture.getHomeTeamScore());
        this.setAwayTeamScore(fixture.getAwayTeamScore());
        this.setIsNextGame(fixture.isNextGame());
        this.setBroadcaster(fixture.getBroadcaster());
        this.setPlace(fixture.getPlace());
        this.setSeason(fixture.getSeason());
        this.setAttendance(fixture.getAttendance());
        this.setHasHour(fixture.getHasHour());
        this.setHasLive(fixture.getHasLive());
        this.setTicketsAvailable(fixture.getTicketsAvailable());
        this.setSponsor(fixture.getSponsor());
        this.setSponsorUrl(fixture.getSponsorUrl());
    }

    /**
     * True only for a non-null, non-empty list; getPlayersAndSubstitutes reads players.size()
     * directly, so this check can guard that call.
     */
    public boolean hasPlayers() {
        return players != null && !players.isEmpty();
    }

    public boolean hasReferees() {
        return referees != null && !referees.isEmpty();
    }

    /**
     * True when at least one coach is present, so the other coach may still be null.
     */
    public boolean hasCoaches() {
        return homeCoach != null || awayCoach != null;
    }

    /**
     * Através da equipa selecionada, procura os jogadores e os suplentes que estão presentes na listagem de intervenientes
     * @param team Equipa selecionada, para obter todos os jogadores e todos os suplentes no jogo
     *             Pode ser tanto a equipa da casa como a equipa visitante
     * @return Lista de jogadores e de suplentes que pertencem a determinada equipa
     */
    public List<PlayerRole> getPlayersAndSubstitutes(Team team) {
        // Capacity is the total of both teams, which is an upper bound; trimToSize at the end
        // drops the unused slots.
        ArrayList<PlayerRole> playersAndSubstitutesList = new ArrayList<>(players.size());
        String teamId = team.getId();
        for(PlayerIntervener playerInterv: players) {
            String intervTeamId = playerInterv.getTeamId();
            // The selected team's id must be non-null because equals is called on it; an
            // intervener with a null team id simply never matches.
            if(teamId.equals(intervTeamId)) {
                boolean isSubstitute = playerInterv.isSubstitute();
                Player player = playerInterv.getPlayer();
                // Entries without a Player object are skipped, so the result can be shorter than
                // the team's intervener count.
                if(player != null) {
                    // Prefers the short name and falls back to the full name when the short name
                    // is null or empty.
                    String nameToDisplay = TextUtils.isEmpty(player.getShortName())?player.getFullName() : player.getShortName();
                    if(!isSubstitute) {
                        // An empty or null shirt number becomes -1; a number string that is not an
                        // integer makes Integer.valueOf throw NumberFormatException.
                        MainPlayerRole mainPlayer = new MainPlayerRole(team, player.getId(), nameToDisplay,
                                TextUtils.isEmpty(player.getNumber())?-1 : Integer.valueOf(player.getNumber()),
                                playerInterv.isCaptain());
                        playersAndSubstitutesList.add(mainPlayer);
                    } else {
                        SubstitutePlayerRole substitutePlayer = new SubstitutePlayerRole(team, player.getId(), nameToDisplay,
                                TextUtils.isEmpty(player.getNumber())?-1 : Integer.valueOf(player.getNumber()));
                        playersAndSubstitutesList.add(substitutePlayer);
                    }
                }
            }
        }
        playersAndSubstitutesList.trimToSize();

        return playersAndSubstitutesList;
    }

    /**
     * Agrupa os nomes dos árbitros pelo tipo de intervenção
     * @return Lista de intervenções com os respetivos nomes e tipos
     */
    public List<RefereeRole> getRefereesWithRole() {
        // Requires a non-null referees list; hasReferees can check this first.
        ArrayList<RefereeRole> refereeRoleList = new ArrayList<>(referees.size());
        for(Referee referee: referees) {
            boolean found = false;
            // Linear search for an existing entry with the same type name, so the output keeps the
            // order in which each type first appears.
            for(RefereeRole roledReferee: refereeRoleList) {
                if(TextUtils.equals(roledReferee.getType(), referee.getType().getName())) {
                    // Appends the name to the existing entry, e.g. two referees of one type named
                    // A then B give a single entry "A, B".
                    roledReferee.setName(roledReferee.getName().concat(", " + referee.getReferee().getNameToDisplay()));
                    found = true;
                    break;
                }
            }

            // The first referee seen for a type creates that type's entry.
            if(!found) {
                RefereeRole refereeRole = new RefereeRole(referee.getReferee().getNameToDisplay(), referee.getType().getName());
                refereeRoleList.add(refereeRole);
            }
        }
        refereeRoleList.trimToSize();

        return refereeRoleList;
    }

    /**
     * Devolve o URL da imagem com a tática: a da equipa da casa, se existir, senão a da equipa
     * visitante, ou vazio se nenhuma existir.
     * @return URL da tática seguida nesta partida
     */
    public String getTacticsURL() {
        if(getHomeTeamFormationPreview() != null) {
            return getHomeTeamFormationPreview().getImage();
        } else if(getAwayTeamFormationPreview() != null) {
            return getAwayTeamFormationPreview().getImage();
        }
        return "";
    }

    public static final Creator<MatchInterveners> CREATOR = new Creator<MatchInterveners>() {
        @Override
        public MatchInterveners createFromParcel(Parcel in) {
            return new MatchInterveners(in);
        }

        @Override
        public MatchInterveners[] newArray(int size) {
            return new MatchInterveners[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields go first, matching the super(in) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.players);
        dest.writeTypedList(this.referees);
        dest.writeParcelable(this.homeCoach, 0);
        dest.writeParcelable(this.awayCoach, 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: parent fields, players, referees, home
     * coach, away coach.
     */
    protected MatchInterveners(Parcel in) {
        super(in);
        this.players = in.createTypedArrayList(PlayerIntervener.CREATOR);
        this.referees = in.createTypedArrayList(Referee.CREATOR);
        this.homeCoach = in.readParcelable(Intervener.class.getClassLoader());
        this.awayCoach = in.readParcelable(Intervener.class.getClassLoader());
    }
}
