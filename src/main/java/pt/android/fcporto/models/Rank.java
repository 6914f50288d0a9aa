/*
 * Represents one row of a competition table: a team and its played, won, drawn and lost games,
 * goals for and against, and points. Every count is kept as a String exactly as received, so any
 * arithmetic needs parsing first. It is a Parcelable whose writeToParcel and Parcel constructor
 * use the same field order, and it also has a no-argument constructor for Gson and a full
 * constructor.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Representa a estrutura da classificação do torneio
 */
public class Rank implements Parcelable {

    private Team team;

    @SerializedName(value = "played")
    private String gamesPlayed;

    @SerializedName(value = "won")
    private String gamesWon;

    @SerializedName(value = "drawn")
    private String gamesDrawn;

    @SerializedName(value = "lost")
    private String gamesLost;

    /**
     * Mapped from "for"; the full constructor fills it from its goalsFor argument, so it holds
     * goals scored.
     */
    @SerializedName(value = "for")
    private String gamesFor;

    /**
     * Mapped from "against" and filled from goalsAgainst, so it holds goals conceded.
     */
    @SerializedName(value = "against")
    private String gamesAgainst;

    private String points;

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(String gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public String getGamesWon() {
        return gamesWon;
    }

    public void setGamesWon(String gamesWon) {
        this.gamesWon = gamesWon;
    }

    public String getGamesDrawn() {
        return gamesDrawn;
    }

    public void setGamesDrawn(String gamesDrawn) {
        this.gamesDrawn = gamesDrawn;
    }

    public String getGamesLost() {
        return gamesLost;
    }

    public void setGamesLost(String gamesLost) {
        this.gamesLost = gamesLost;
    }

    public String getGamesFor() {
        return gamesFor;
    }

    public void setGamesFor(String gamesFor) {
        this.gamesFor = gamesFor;
    }

    public String getGamesAgainst() {
        return gamesAgainst;
    }

    public void setGamesAgainst(String gamesAgainst) {
        this.gamesAgainst = gamesAgainst;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * Arguments follow the table's column order: played, won, drawn, lost, goals for, goals
     * against, points.
     */
    public Rank(Team team, String played, String won, String drawn, String lost, String goalsFor, String goalsAgainst, String points) {
        this.team = team;
        this.gamesPlayed = played;
        this.gamesWon = won;
        this.gamesDrawn = drawn;
        this.gamesLost = lost;
        this.gamesFor = goalsFor;
        this.gamesAgainst = goalsAgainst;
        this.points = points;
    }

    public static final Creator<Rank> CREATOR = new Creator<Rank>() {
        @Override
        public Rank createFromParcel(Parcel in) {
            return new Rank(in);
        }

        @Override
        public Rank[] newArray(int size) {
            return new Rank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The team goes first, then the seven strings in column order; the Parcel constructor
        // reads in the same order.
        dest.writeParcelable(team, 0);
        dest.writeString(gamesPlayed);
        dest.writeString(gamesWon);
        dest.writeString(gamesDrawn);
        dest.writeString(gamesLost);
        dest.writeString(gamesFor);
        dest.writeString(gamesAgainst);
        dest.writeString(points);
    }

    /**
     * Leaves every field null, to be filled by Gson or the setters.
     */
    public Rank() {}

    protected Rank(Parcel in) {
        team = in.readParcelable(Team.class.getClassLoader());
        gamesPlayed = in.readString();
        gamesWon = in.readString();
        gamesDrawn = in.readString();
        gamesLost = in.readString();
        gamesFor = in.readString();
        gamesAgainst = in.readString();
        points = in.readString();
    }
}
