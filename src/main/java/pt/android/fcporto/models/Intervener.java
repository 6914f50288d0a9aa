/*
 * Name record for a person in a match role, read by Gson from id, short_name and full_name, and
 * parcelled as three strings in a fixed order.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A coach or match official.
 */
public class Intervener implements Parcelable {

    private String id;
    @SerializedName("short_name") private String shortName;
    @SerializedName("full_name") private String fullName;

    public String getId() {
        return id;
    }

    /**
     * The short name, or the full name when there is no short one.
     */
    public String getNameToDisplay() {
        // An empty short name counts as missing: with shortName "" and fullName "Ana Silva" the
        // result is "Ana Silva", and it is null when both are null.
        return !TextUtils.isEmpty(shortName) ? shortName : fullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shortName);
        dest.writeString(this.fullName);
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them; swapping any two would swap
     * the names after a round trip.
     */
    protected Intervener(Parcel in) {
        this.id = in.readString();
        this.shortName = in.readString();
        this.fullName = in.readString();
    }

    public static final Parcelable.Creator<Intervener> CREATOR = new Parcelable.Creator<Intervener>() {
        @Override
        public Intervener createFromParcel(Parcel source) {
            return new Intervener(source);
        }

        @Override
        public Intervener[] newArray(int size) {
            return new Intervener[size];
        }
    };
}
