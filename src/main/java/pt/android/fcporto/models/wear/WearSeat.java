/*
 * Holds five seat location strings (door, section, row, seat, access) and writes them to and reads
 * them from an Android Parcel, so seat data can be passed between Android components.
 */
package pt.android.fcporto.models.wear;

import android.os.Parcel;
import android.os.Parcelable;

public class WearSeat implements Parcelable {
    private String door;
    private String section;
    private String row;
    private String seat;
    private String access;


    public WearSeat(String door, String section, String row, String seat, String access) {
        this.door = door;
        this.section = section;
        this.row = row;
        this.seat = seat;
        this.access = access;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; Parcel values carry no
     * names, so reordering only one side would silently swap values such as row and seat.
     */
    protected WearSeat(Parcel in) {
        door = in.readString();
        section = in.readString();
        row = in.readString();
        seat = in.readString();
        access = in.readString();
    }

    public static final Creator<WearSeat> CREATOR = new Creator<WearSeat>() {
        @Override
        public WearSeat createFromParcel(Parcel in) {
            return new WearSeat(in);
        }

        @Override
        public WearSeat[] newArray(int size) {
            return new WearSeat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(door);
        dest.writeString(section);
        dest.writeString(row);
        dest.writeString(seat);
        dest.writeString(access);
    }
}
