/*
 * Carries a season's id and name across Android components as a Parcelable, writing both strings
 * and reading them back through CREATOR and the Parcel constructor.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Season a match belongs to; the app reads none of its fields.
 */
public class Season implements Parcelable {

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
     * Must read in the order writeToParcel writes, id first and then name, or the two values swap.
     */
    protected Season(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel source) {
            return new Season(source);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
