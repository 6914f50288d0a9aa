/*
 * Holds a single channel name and parcels it as one string, so it can be passed through intents
 * and bundles.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TV channel that broadcasts a match.
 */
public class Broadcaster implements Parcelable {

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
     * Reads back the one string that writeToParcel writes; a field added later must be read in the
     * same position it is written.
     */
    protected Broadcaster(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Broadcaster> CREATOR = new Parcelable.Creator<Broadcaster>() {
        @Override
        public Broadcaster createFromParcel(Parcel source) {
            return new Broadcaster(source);
        }

        @Override
        public Broadcaster[] newArray(int size) {
            return new Broadcaster[size];
        }
    };
}
