/*
 * Holds a venue's id and name and passes them between Android components as a Parcelable:
 * writeToParcel writes the two strings, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A venue (stadium, arena) or, in a membership seat, the stand; ids are numeric strings.
 */
public class Place implements Parcelable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; swapping the two reads would
     * silently swap id and name.
     */
    protected Place(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
