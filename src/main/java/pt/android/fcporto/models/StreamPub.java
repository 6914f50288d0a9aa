/*
 * Carries a stream's ad tag URL as a Parcelable, writing the one string in writeToParcel and
 * reading it back through CREATOR and the Parcel constructor.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Advertising of a live stream: the IMA ad tag URL played before it.
 */
public class StreamPub implements Parcelable {

    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    /**
     * The single string read here is the one writeToParcel wrote; a null URL comes back as null.
     */
    protected StreamPub(Parcel in) {
        this.url = in.readString();
    }

    public static final Parcelable.Creator<StreamPub> CREATOR = new Parcelable.Creator<StreamPub>() {
        @Override
        public StreamPub createFromParcel(Parcel source) {
            return new StreamPub(source);
        }

        @Override
        public StreamPub[] newArray(int size) {
            return new StreamPub[size];
        }
    };
}
