/*
 * Holds one sponsor's identifier, name, medium and logo, readable only through getters, and lets
 * it travel between Android components as a Parcelable.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorsModel implements Parcelable
{
    private String uuid;
    private String name;
    private Media medium;
    private String logo;

    public String getUuid()
    {
        return uuid;
    }

    public String getName()
    {
        return name;
    }

    public Media getMedium()
    {
        return medium;
    }

    public String getLogo()
    {
        return logo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        // The nested medium is written as a Parcelable, and the Parcel constructor reads it back
        // with Media's class loader; all four values must be read in this same order or later
        // fields receive the wrong data.
        dest.writeParcelable(this.medium, flags);
        dest.writeString(this.logo);
    }

    protected SponsorsModel(Parcel in)
    {
        this.uuid = in.readString();
        this.name = in.readString();
        this.medium = in.readParcelable(Media.class.getClassLoader());
        this.logo = in.readString();
    }

    public static final Parcelable.Creator<SponsorsModel> CREATOR = new Parcelable.Creator<SponsorsModel>()
    {
        @Override
        public SponsorsModel createFromParcel(Parcel source)
        {
            return new SponsorsModel(source);
        }

        @Override
        public SponsorsModel[] newArray(int size)
        {
            return new SponsorsModel[size];
        }
    };
}
