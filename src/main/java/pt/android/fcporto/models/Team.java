/*
 * Describes a team with its short name, main-team flag, badge and sport. Code can build one from
 * just an id and short name, leaving the rest at defaults, while Gson or the Parcel constructor
 * fill the other fields.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Team implements Parcelable {

    private String id;
    @SerializedName("short_name") private String shortName;
    /**
     * JSON "is_main" arrives as an int rather than a boolean and is passed through unchanged by
     * getIsMain.
     */
    @SerializedName("is_main") private int isMain;
    private Media badge;
    private Sport sport;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getIsMain() {
        return isMain;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    public Media getBadge() {
        return badge;
    }

    public void setBadge(Media badge) {
        this.badge = badge;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    /**
     * Leaves isMain at 0 and badge and sport null.
     */
    public Team(String id, String shortName) {
        this.id = id;
        this.shortName = shortName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shortName);
        // isMain is written as a plain int between the two strings and the nested badge and sport;
        // the Parcel constructor reads them back in exactly this order.
        dest.writeInt(this.isMain);
        dest.writeParcelable(this.badge, flags);
        dest.writeParcelable(this.sport, flags);
    }

    protected Team(Parcel in) {
        this.id = in.readString();
        this.shortName = in.readString();
        this.isMain = in.readInt();
        this.badge = in.readParcelable(Media.class.getClassLoader());
        this.sport = in.readParcelable(Sport.class.getClassLoader());
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
