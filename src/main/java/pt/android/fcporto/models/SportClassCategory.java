/*
 * Carries a sport class category's id and name as a Parcelable; writeToParcel writes the two
 * strings and CREATOR rebuilds the object from them through the Parcel constructor.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category of a sport class (e.g. seniors, youth); the app reads none of its fields.
 */
public class SportClassCategory implements Parcelable {

    private String id;
    private String name;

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
     * Reads id and then name, the same order writeToParcel uses; any change to one method must be
     * made in the other.
     */
    protected SportClassCategory(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<SportClassCategory> CREATOR = new Parcelable.Creator<SportClassCategory>() {
        @Override
        public SportClassCategory createFromParcel(Parcel source) {
            return new SportClassCategory(source);
        }

        @Override
        public SportClassCategory[] newArray(int size) {
            return new SportClassCategory[size];
        }
    };
}
