/*
 * Describes one player's participation in a match: the team id, the Player, and substitute and
 * captain flags kept as the integers sent in JSON. The boolean accessors translate those integers,
 * and the class crosses component boundaries as a Parcelable written and read in a fixed order.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Representa a estrutura de um jogador que está presente num jogo
 */
public class PlayerIntervener implements Parcelable {

    /**
     * Stored as an int because JSON sends it as a number; only the value 1 counts as true.
     */
    @SerializedName("substitute")
    private int substitute;

    @SerializedName("captain")
    private int captain;

    @SerializedName("team_id")
    private String teamId;

    @SerializedName("player")
    private Player player;

    /**
     * Any value other than 1, such as 0 or 2, reads as not a substitute.
     */
    public boolean isSubstitute() {
        return substitute == 1;
    }

    /**
     * Normalizes the flag back to 1 or 0 so it matches what isSubstitute expects.
     */
    public void setSubstitute(boolean substitute) {
        this.substitute = substitute? 1 : 0;
    }

    public boolean isCaptain() {
        return captain == 1;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain? 1 : 0;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Takes the raw integer flags, so values other than 0 and 1 are kept as given.
     */
    public PlayerIntervener(int substitute, int captain, String teamId, Player player) {
        this.substitute = substitute;
        this.captain = captain;
        this.teamId = teamId;
        this.player = player;
    }

    public static final Creator<PlayerIntervener> CREATOR = new Creator<PlayerIntervener>() {
        @Override
        public PlayerIntervener createFromParcel(Parcel in) {
            return new PlayerIntervener(in);
        }

        @Override
        public PlayerIntervener[] newArray(int size) {
            return new PlayerIntervener[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is substitute, captain, team id, player, and the Parcel constructor must read
        // in the same order.
        dest.writeInt(substitute);
        dest.writeInt(captain);
        dest.writeString(teamId);
        dest.writeParcelable(player, 0);
    }

    protected PlayerIntervener(Parcel in) {
        substitute = in.readInt();
        captain = in.readInt();
        teamId = in.readString();
        player = in.readParcelable(Player.class.getClassLoader());
    }
}
