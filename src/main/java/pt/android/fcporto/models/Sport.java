/*
 * Describes a sport with its icon and the list of classes under it, filled by Gson from JSON or
 * rebuilt from a Parcel. A Sport owns SportClass entries, and each SportClass can in turn carry a
 * Sport, so the two types nest inside each other when written out.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Sport implements Parcelable {

    private String id;
    private Media icon;
    private String name;
    /**
     * Maps the JSON key "sport_classes"; the other fields use their own names as keys.
     */
    @SerializedName("sport_classes") private ArrayList<SportClass> sportClasses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Media getIcon() {
        return icon;
    }

    public void setIcon(Media icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SportClass> getSportClasses() {
        return sportClasses;
    }

    public void setSportClasses(ArrayList<SportClass> sportClasses) {
        this.sportClasses = sportClasses;
    }

    public Sport() {
        // Empty Constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.icon, flags);
        dest.writeString(this.name);
        // writeTypedList writes each SportClass through its own writeToParcel, and a null list is
        // recorded so createTypedArrayList in the Parcel constructor gives back null again rather
        // than an empty list.
        dest.writeTypedList(this.sportClasses);
    }

    protected Sport(Parcel in) {
        this.id = in.readString();
        this.icon = in.readParcelable(Media.class.getClassLoader());
        this.name = in.readString();
        this.sportClasses = in.createTypedArrayList(SportClass.CREATOR);
    }

    public static final Parcelable.Creator<Sport> CREATOR = new Parcelable.Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel source) {
            return new Sport(source);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
