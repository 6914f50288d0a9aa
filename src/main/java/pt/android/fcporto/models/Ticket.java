/*
 * Represents one match ticket: seat location, serial key, QR code image and the fixture it belongs
 * to. Besides plain access, isUsed decides from the fixture's date whether that match time has
 * passed, and the object can be sent between components as a Parcelable.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pt.android.fcporto.utils.DateUtils;

public class Ticket implements Parcelable
{
    private String id;
    private String door;
    private String sector;
    private String row;
    private String seat;
    /**
     * Maps the JSON key "serial_key"; the seven-argument constructor leaves it null.
     */
    @SerializedName("serial_key") private String serialKey;
    private Media qrcode;
    private Fixture match;

    /**
     * Ticket constructor
     *
     * @param id id
     * @param door door number
     * @param sector sector
     * @param row row
     * @param seat seat
     * @param match match
     */
    public Ticket(String id, String door, String sector, String row, String seat, Fixture match, Media qrcode)
    {
        this.id = id;
        this.door = door;
        this.sector = sector;
        this.row = row;
        this.seat = seat;
        this.match = match;
        this.qrcode = qrcode;
    }

    /**
     * Same as the constructor above but also sets serialKey, the only field the other one leaves
     * unset.
     */
    public Ticket(String id, String door, String sector, String row, String seat, Fixture match, Media qrcode, String serialKey)
    {
        this.id = id;
        this.door = door;
        this.sector = sector;
        this.row = row;
        this.seat = seat;
        this.match = match;
        this.qrcode = qrcode;
        this.serialKey = serialKey;
    }

    public Media getQrcode()
    {
        return qrcode;
    }

    public void setQrcode(Media qrcode)
    {
        this.qrcode = qrcode;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDoor()
    {
        return door;
    }

    public void setDoor(String door)
    {
        this.door = door;
    }

    public String getSector()
    {
        return sector;
    }

    public void setSector(String sector)
    {
        this.sector = sector;
    }

    public String getRow()
    {
        return row;
    }

    public void setRow(String row)
    {
        this.row = row;
    }

    public String getSeat()
    {
        return seat;
    }

    public void setSeat(String seat)
    {
        this.seat = seat;
    }

    public String getSerialKey()
    {
        return serialKey;
    }

    public void setSerialKey(String serialKey)
    {
        this.serialKey = serialKey;
    }

    public Fixture getMatch()
    {
        return match;
    }

    public void setMatch(Fixture match)
    {
        this.match = match;
    }

    /**
     * Parses the fixture's date with the minute pattern and compares it with the current clock
     * time.
     */
    public boolean isUsed()
    {
        Date date = DateUtils.stringToDate(match.getDate(), "yyyy-MM-dd HH:mm");
        // A date that does not parse gives false, so a ticket counts as used only once its match
        // time is known and already past; a match set for an hour ago yields true, one set for
        // tomorrow yields false.
        return date != null && date.before(new Date(System.currentTimeMillis()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.door);
        dest.writeString(this.sector);
        dest.writeString(this.row);
        dest.writeString(this.seat);
        // serialKey is written before qrcode and match, matching the read order in the Parcel
        // constructor rather than the constructor argument order.
        dest.writeString(this.serialKey);
        dest.writeParcelable(this.qrcode, 0);
        dest.writeParcelable(this.match, 0);
    }

    public Ticket()
    {
        // Empty Constructor
    }

    protected Ticket(Parcel in)
    {
        this.id = in.readString();
        this.door = in.readString();
        this.sector = in.readString();
        this.row = in.readString();
        this.seat = in.readString();
        this.serialKey = in.readString();
        // The QR code and fixture are read with their own class loaders so their CREATOR fields
        // can be found.
        this.qrcode = in.readParcelable(Media.class.getClassLoader());
        this.match = in.readParcelable(Fixture.class.getClassLoader());
    }

    /**
     * Android looks up this field by name to rebuild Tickets from a Parcel and to allocate Ticket
     * arrays.
     */
    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>()
    {
        @Override
        public Ticket createFromParcel(Parcel source)
        {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size)
        {
            return new Ticket[size];
        }
    };
}
