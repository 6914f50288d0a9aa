package pt.android.fcporto.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.DataMap;

/**
 * Puts a Parcelable into a Wear DataMap as its marshalled bytes; the watch unmarshalls them with
 * the same class's CREATOR.
 */
public class DataMapParcelableUtils {

    public static void putParcelable(DataMap dataMap, String key, Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        // The bytes follow writeToParcel's field order, so both sides need the same class layout.
        parcelable.writeToParcel(parcel, 0);
        dataMap.putByteArray(key, parcel.marshall());
        // marshall copies the bytes out, so the parcel can be recycled right away.
        parcel.recycle();
    }
}
