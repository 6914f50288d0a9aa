/*
 * Carries one ticket's details as ten strings, the seat location plus the two teams, a QR code
 * number, a date and an access value, and converts them to and from an Android Parcel. WearTickets
 * keeps a list of these and relies on CREATOR and writeToParcel for each element.
 */
package pt.android.fcporto.models.wear;

import android.os.Parcel;
import android.os.Parcelable;

public class WearTicket implements Parcelable {
    private String id;
    private String door;
    private String section;
    private String row;
    private String seat;
    private String homeTeam;
    private String awayTeam;
    private String qrcodeNumber;
    /**
     * Kept as plain text; nothing here parses or checks the date.
     */
    private String date;
    private String access;


    public WearTicket(String id, String door, String section, String row, String seat,
                      String homeTeam, String awayTeam, String qrcodeNumber, String date, String access) {
        this.id = id;
        this.door = door;
        this.section = section;
        this.row = row;
        this.seat = seat;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.qrcodeNumber = qrcodeNumber;
        this.date = date;
        this.access = access;
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them; a new field must go in at the
     * same position on both sides, or every later value shifts by one.
     */
    protected WearTicket(Parcel in) {
        id = in.readString();
        door = in.readString();
        section = in.readString();
        row = in.readString();
        seat = in.readString();
        homeTeam = in.readString();
        awayTeam = in.readString();
        qrcodeNumber = in.readString();
        date = in.readString();
        access = in.readString();
    }

    public static final Creator<WearTicket> CREATOR = new Creator<WearTicket>() {
        @Override
        public WearTicket createFromParcel(Parcel in) {
            return new WearTicket(in);
        }

        @Override
        public WearTicket[] newArray(int size) {
            return new WearTicket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(door);
        dest.writeString(section);
        dest.writeString(row);
        dest.writeString(seat);
        dest.writeString(homeTeam);
        dest.writeString(awayTeam);
        dest.writeString(qrcodeNumber);
        dest.writeString(date);
        dest.writeString(access);
    }
}
