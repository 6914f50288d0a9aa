/*
 * Describes one class within a sport: its name, icon, category, the main team and the sport it
 * belongs to. It is filled by Gson or rebuilt from a Parcel, and each nested object is itself a
 * Parcelable written and read in a fixed order.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SportClass implements Parcelable {

    private String id;
    /**
     * Maps the JSON key "main_team"; the other fields use their own names as keys.
     */
    @SerializedName("main_team") private Team mainTeam;
    private String name;
    private Media icon;
    private SportClassCategory category;
    private Sport sport;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Team getMainTeam() {
        return mainTeam;
    }

    public void setMainTeam(Team mainTeam) {
        this.mainTeam = mainTeam;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SportClassCategory getCategory() {
        return category;
    }

    public void setCategory(SportClassCategory category) {
        this.category = category;
    }

    public Media getIcon() {
        return icon;
    }

    public void setIcon(Media icon) {
        this.icon = icon;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public SportClass() {
        // Empty Constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.mainTeam, flags);
        dest.writeString(this.name);
        dest.writeParcelable(this.icon, flags);
        dest.writeParcelable(this.category, flags);
        // The six values are written in the same order the Parcel constructor reads them; moving
        // one line here without the matching read there shifts every later field.
        dest.writeParcelable(this.sport, flags);
    }

    protected SportClass(Parcel in) {
        this.id = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can locate that
        // type's CREATOR when rebuilding it.
        this.mainTeam = in.readParcelable(Team.class.getClassLoader());
        this.name = in.readString();
        this.icon = in.readParcelable(Media.class.getClassLoader());
        this.category = in.readParcelable(SportClassCategory.class.getClassLoader());
        this.sport = in.readParcelable(Sport.class.getClassLoader());
    }

    public static final Parcelable.Creator<SportClass> CREATOR = new Parcelable.Creator<SportClass>() {
        @Override
        public SportClass createFromParcel(Parcel source) {
            return new SportClass(source);
        }

        @Override
        public SportClass[] newArray(int size) {
            return new SportClass[size];
        }
    };
}
