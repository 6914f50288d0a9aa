/*
 * Wraps a list of WearSeat values so the whole list can be passed as one Parcelable and rebuilt on
 * the other side.
 */
package pt.android.fcporto.models.wear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WearAnualSeat implements Parcelable{
    private List<WearSeat> seats;

    public WearAnualSeat(List<WearSeat> seats) {
        this.seats = seats;
    }

    protected WearAnualSeat(Parcel in) {
        // Rebuilds the list with WearSeat.CREATOR, mirroring writeTypedList in writeToParcel; a
        // null list written there comes back as null here.
        seats = in.createTypedArrayList(WearSeat.CREATOR);
    }

    public static final Creator<WearAnualSeat> CREATOR = new Creator<WearAnualSeat>() {
        @Override
        public WearAnualSeat createFromParcel(Parcel in) {
            return new WearAnualSeat(in);
        }

        @Override
        public WearAnualSeat[] newArray(int size) {
            return new WearAnualSeat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(seats);
    }
}
