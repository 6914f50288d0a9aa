/*
 * Models a voucher with its serial key, validity dates, value, texts, cover and terms of use.
 * Identity is the id alone, so equals and hashCode treat two vouchers with the same id as one
 * entry in sets or maps, and Comparators.TIME orders vouchers by expiration date. Instances come
 * from Gson or a Parcel; there is no public constructor or setter.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

import pt.fenvenor.utils.TPDateUtils;

public class Voucher implements Parcelable {
    private String id;
    @SerializedName("serial_key") private String serialKey;
    @SerializedName("start_date") private String startDate;
    /**
     * The JSON key "end_date" is stored under the name expirationDate, the value read by
     * getExpirationDate and the TIME comparator.
     */
    @SerializedName("end_date") private String expirationDate;
    /**
     * startDate and unit have no getters; they are kept only through JSON and the Parcel round
     * trip.
     */
    private String unit;
    private String value;
    private String title;
    private String subtitle;
    private String description;
    private Media cover;
    @SerializedName("terms_of_use_title") private String termsTitle;
    @SerializedName("terms_of_use_desc") private String termsDescription;

    public String getId() {
        return id;
    }

    public String getSerialKey() {
        return serialKey;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public Media getCover() {
        return cover;
    }

    public String getTermsTitle() {
        return termsTitle;
    }

    public String getTermsDescription() {
        return termsDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Voucher voucher = (Voucher) o;

        // Only ids are compared, so two vouchers differing in every other field are still equal;
        // hashCode uses the same id to keep both methods consistent.
        return getId().equals(voucher.getId());

    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve values follow in a fixed order that the Parcel constructor mirrors exactly; the
        // cover is the only nested Parcelable.
        dest.writeString(this.id);
        dest.writeString(this.serialKey);
        dest.writeString(this.startDate);
        dest.writeString(this.expirationDate);
        dest.writeString(this.unit);
        dest.writeString(this.value);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeParcelable(this.cover, flags);
        dest.writeString(this.termsTitle);
        dest.writeString(this.termsDescription);
    }

    protected Voucher(Parcel in) {
        this.id = in.readString();
        this.serialKey = in.readString();
        this.startDate = in.readString();
        this.expirationDate = in.readString();
        this.unit = in.readString();
        this.value = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.cover = in.readParcelable(Media.class.getClassLoader());
        this.termsTitle = in.readString();
        this.termsDescription = in.readString();
    }

    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    public static class Comparators {
        public static final Comparator<Voucher> TIME = new Comparator<Voucher>() {
            @Override
            public int compare(Voucher lhs, Voucher rhs) {
                // Parses both expiration dates as "yyyy-MM-dd" and compares their millisecond
                // times, so sorting with TIME puts the soonest expiration first; a voucher
                // expiring a day earlier compares as less.
                return Long.compare(TPDateUtils.stringToDate(lhs.getExpirationDate(), "yyyy-MM-dd").getTime(), TPDateUtils.stringToDate(rhs.getExpirationDate(), "yyyy-MM-dd").getTime());
            }
        };
    }
}
