/*
 * Holds the name of an official's role and parcels it as a single string, so it can be put into a
 * Parcel and rebuilt through CREATOR.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Role of a match official (referee, assistant...); referees are grouped by its name.
 */
public class IntervenerType implements Parcelable {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    /**
     * Mirrors writeToParcel: one string written, one string read; CREATOR builds instances only
     * through this constructor.
     */
    protected IntervenerType(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<IntervenerType> CREATOR = new Parcelable.Creator<IntervenerType>() {
        @Override
        public IntervenerType createFromParcel(Parcel source) {
            return new IntervenerType(source);
        }

        @Override
        public IntervenerType[] newArray(int size) {
            return new IntervenerType[size];
        }
    };
}
