/*
 * Describes a round of a competition: its phase, its name, the main team and the opposing team.
 * The team fields come from the JSON keys "team" and "against_team". It is Parcelable, writing the
 * two strings and then the two teams, and the Parcel constructor reads them back in the same
 * order.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Cada jornada corresponde a uma ronda de jogos que decorre na semana
 */
public class Round implements Parcelable {

    private String phase;

    private String name;

    @SerializedName("team")
    private Team mainTeam;

    /**
     * Read from "against_team"; the getter and setter keep the field's spelling.
     */
    @SerializedName("against_team")
    private Team againsTeam;

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Team getMainTeam() {
        return mainTeam;
    }

    public void setMainTeam(Team mainTeam) {
        this.mainTeam = mainTeam;
    }

    public Team getAgainsTeam() {
        return againsTeam;
    }

    public void setAgainsTeam(Team againsTeam) {
        this.againsTeam = againsTeam;
    }

    public Round(String phase, String name, Team mainTeam, Team againsTeam) {
        this.phase = phase;
        this.name = name;
        this.mainTeam = mainTeam;
        this.againsTeam = againsTeam;
    }

    public static final Creator<Round> CREATOR = new Creator<Round>() {
        @Override
        public Round createFromParcel(Parcel in) {
            return new Round(in);
        }

        @Override
        public Round[] newArray(int size) {
            return new Round[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go before the teams, and this order must match the Parcel constructor.
        dest.writeString(phase);
        dest.writeString(name);
        dest.writeParcelable(mainTeam, 0);
        dest.writeParcelable(againsTeam, 0);
    }

    protected Round(Parcel in) {
        phase = in.readString();
        name = in.readString();
        mainTeam = in.readParcelable(Team.class.getClassLoader());
        againsTeam = in.readParcelable(Team.class.getClassLoader());
    }
}
