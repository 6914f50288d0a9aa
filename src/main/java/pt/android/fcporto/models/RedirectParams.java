/*
 * Holds the redirect URI from JSON and compares instances by that URI alone. It is Parcelable with
 * the URI as its only field.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedirectParams implements Parcelable{

    @SerializedName("redirect_uri")
    private String redirectUri;

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    /**
     * Two instances are equal when their URIs are equal; the receiver's URI must be non-null or
     * this throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RedirectParams that = (RedirectParams) obj;
        return getRedirectUri().equals(that.getRedirectUri());
    }

    /**
     * Uses the same field as equals, so equal objects hash alike; a null URI throws
     * NullPointerException here too.
     */
    @Override
    public int hashCode() {
        return getRedirectUri().hashCode();
    }

    public static final Creator<RedirectParams> CREATOR = new Creator<RedirectParams>() {
        @Override
        public RedirectParams createFromParcel(Parcel in) {
            return new RedirectParams(in);
        }

        @Override
        public RedirectParams[] newArray(int size) {
            return new RedirectParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redirectUri);
    }

    protected RedirectParams(Parcel in) {
        redirectUri = in.readString();
    }
}
