/*
 * Pairs a player id and a badge id with an int icon and a text label, and carries them between
 * Android components as a Parcelable; it has no JSON annotations, so it is built through the
 * constructors and setters.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GameTeamsBadgeItem implements Parcelable {
    public static final Creator<GameTeamsBadgeItem> CREATOR = new Creator<GameTeamsBadgeItem>() {
        @Override
        public GameTeamsBadgeItem createFromParcel(Parcel in) {
            return new GameTeamsBadgeItem(in);
        }

        @Override
        public GameTeamsBadgeItem[] newArray(int size) {
            return new GameTeamsBadgeItem[size];
        }
    };
    private String playerId;
    private String badgeId;
    private int icon;
    private String label;

    public GameTeamsBadgeItem(String playerId, String badgeId, int icon, String label) {
        this.playerId = playerId;
        this.badgeId = badgeId;
        this.icon = icon;
        this.label = label;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor. Three strings surround one int, so
        // swapping playerId and badgeId on one side would silently exchange their values on read.
        dest.writeString(this.playerId);
        dest.writeString(this.badgeId);
        dest.writeInt(this.icon);
        dest.writeString(this.label);
    }

    /**
     * The no-argument form leaves every string null and icon at zero.
     */
    public GameTeamsBadgeItem() {
    }

    protected GameTeamsBadgeItem(Parcel in) {
        this.playerId = in.readString();
        this.badgeId = in.readString();
        this.icon = in.readInt();
        this.label = in.readString();
    }

    @Override
    public String toString() {
        // Quotes the three strings and prints icon bare, e.g. GameTeamsBadgeItem{playerId='a',
        // badgeId='b', icon=0, label='c'}; a null string prints as 'null' inside the quotes.
        return "GameTeamsBadgeItem{"
                + "playerId='"
                + playerId
                + '\''
                + ", badgeId='"
                + badgeId
                + '\''
                + ", icon="
                + icon
                + ", label='"
                + label
                + '\''
                + '}';
    }
}
