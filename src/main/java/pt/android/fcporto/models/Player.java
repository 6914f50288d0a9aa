/*
 * Carries a squad player's profile, statistics and favourite flag, filled by Gson through the
 * serialized names below, and passes it between screens as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order and the same way. Position and
 * Country travel as Gson JSON strings, while profile and previous team go through their own
 * Parcelable code. setFavorite is the only setter, so the favourite mark is the one value that can
 * change after loading.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A squad player. Ids and position ids are numeric strings; favorite is the signed-in user's
 * favourite mark.
 */
public class Player implements Parcelable {

    private String id;
    private String number;
    @SerializedName("short_name") private String shortName;
    @SerializedName("full_name") private String fullName;
    private Position position;
    private Media profile;
    private Country country;
    @SerializedName("previous_team") private Team previousTeam;
    private String birthday;
    private String height;
    private String weight;
    private int played;
    private int goals;
    private String biography;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getShortName() {
        return shortName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The short name, or the full name when there is no short one.
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty short name also falls back; when
        // both names are empty, fullName is returned as it is, possibly null.
        return !TextUtils.isEmpty(shortName) ? shortName : fullName;
    }

    public Position getPosition() {
        return position;
    }

    public Media getProfile() {
        return profile;
    }

    public Country getCountry() {
        return country;
    }

    public Team getPreviousTeam() {
        return previousTeam;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public int getPlayed() {
        return played;
    }

    public int getGoals() {
        return goals;
    }

    public String getBiography() {
        return biography;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Field position (goalkeeper, defender...); its id orders the squad.
     */
    public static class Position {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson per call, used only to store Position and Country as JSON text instead of
        // field by field.
        Gson gson = new Gson();
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeString(this.shortName);
        dest.writeString(this.fullName);
        // A null position is written as the JSON text "null", which fromJson in the constructor
        // turns back into null.
        dest.writeString(gson.toJson(this.position));
        // Null is allowed here; readParcelable gives it back as null, and flags pass on to the
        // nested object.
        dest.writeParcelable(this.profile, flags);
        dest.writeString(gson.toJson(this.country));
        dest.writeParcelable(this.previousTeam, flags);
        dest.writeString(this.birthday);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeInt(this.played);
        dest.writeInt(this.goals);
        dest.writeString(this.biography);
        // Stored as one byte, 1 for true and 0 for false; the constructor treats any nonzero byte
        // as true.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    protected Player(Parcel in) {
        Gson gson = new Gson();
        this.id = in.readString();
        this.number = in.readString();
        this.shortName = in.readString();
        this.fullName = in.readString();
        this.position = gson.fromJson(in.readString(), Position.class);
        // Media's class loader lets the Parcel load the class named in the stream when it rebuilds
        // the profile.
        this.profile = in.readParcelable(Media.class.getClassLoader());
        this.country = gson.fromJson(in.readString(), Country.class);
        this.previousTeam = in.readParcelable(Team.class.getClassLoader());
        this.birthday = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.played = in.readInt();
        this.goals = in.readInt();
        this.biography = in.readString();
        this.favorite = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
