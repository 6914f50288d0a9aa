/*
 * Holds a key-to-text map together with the time the object was created, and lets Android parcel
 * it. The fetch code compares that creation time against the cache lifetime.
 */
package pt.fenvenor.viewsminimal.i18n.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TPI18nDictionary implements Parcelable {

    private long mLastTimestamp;

    private HashMap<String,String> mMap;

    public TPI18nDictionary() {
        mMap = new HashMap<String, String>();
        // The timestamp is fixed here in epoch milliseconds, so a later setMap does not refresh
        // it.
        mLastTimestamp = System.currentTimeMillis();
    }

    public long getLastTimestamp() {
        return mLastTimestamp;
    }

    public HashMap<String, String> getMap() {
        return mMap;
    }

    public void setMap(HashMap<String, String> map) {
        this.mMap = map;
    }

    // Methods related to implementing interface Parcelable:

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLastTimestamp);
        // The map is written as a Serializable after the long, so the Parcel constructor must read
        // the two values in this same order.
        dest.writeSerializable(mMap);
    }

    // Constructor related to Parcelable
    protected TPI18nDictionary(Parcel in) {
        mLastTimestamp = in.readLong();
        mMap = (HashMap<String,String>) in.readSerializable();
    }

    public static final Parcelable.Creator<TPI18nDictionary> CREATOR = new Parcelable.Creator<TPI18nDictionary>() {
        @Override
        public TPI18nDictionary createFromParcel(Parcel in) {
            return new TPI18nDictionary(in);
        }

        @Override
        public TPI18nDictionary[] newArray(int size) {
            return new TPI18nDictionary[size];
        }
    };

}
