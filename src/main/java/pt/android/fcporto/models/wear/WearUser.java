/*
 * Holds a user's name and member number as strings and parcels them, so both can be passed between
 * Android components in a Bundle or Intent.
 */
package pt.android.fcporto.models.wear;

import android.os.Parcel;
import android.os.Parcelable;

public class WearUser implements Parcelable {
    private String name;
    private String memberNumber;

    public WearUser(String name, String memberNumber) {
        this.name = name;
        this.memberNumber = memberNumber;
    }

    protected WearUser(Parcel in) {
        // Read order must match writeToParcel: name first, then memberNumber; a null string comes
        // back as null.
        name = in.readString();
        memberNumber = in.readString();
    }

    public static final Creator<WearUser> CREATOR = new Creator<WearUser>() {
        @Override
        public WearUser createFromParcel(Parcel in) {
            return new WearUser(in);
        }

        @Override
        public WearUser[] newArray(int size) {
            return new WearUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(memberNumber);
    }
}
