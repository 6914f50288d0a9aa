/*
 * Wraps a list of WearTicket values so it can be passed as one Parcelable; each ticket is written
 * and read through WearTicket's own parceling.
 */
package pt.android.fcporto.models.wear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WearTickets implements Parcelable{
    private List<WearTicket> wearTickets;

    public WearTickets(List<WearTicket> tickets) {
        this.wearTickets = tickets;
    }

    protected WearTickets(Parcel in) {
        // A null list written by writeTypedList comes back as null here, and an empty one comes
        // back as an empty list.
        wearTickets = in.createTypedArrayList(WearTicket.CREATOR);
    }

    public static final Creator<WearTickets> CREATOR = new Creator<WearTickets>() {
        @Override
        public WearTickets createFromParcel(Parcel in) {
            return new WearTickets(in);
        }

        @Override
        public WearTickets[] newArray(int size) {
            return new WearTickets[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(wearTickets);
    }
}
