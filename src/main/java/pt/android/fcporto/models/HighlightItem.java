/*
 * Represents one highlight entry: an id, a Type that Gson picks from the numeric JSON codes on the
 * enum constants, and an open map of item data whose shape is not fixed here. The object moves
 * between components as a Parcelable, with the type stored by ordinal and the map through Java
 * serialization.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@SuppressWarnings("unused")
public class HighlightItem implements Parcelable {
    public static final Creator<HighlightItem> CREATOR = new Creator<HighlightItem>() {
        @Override
        public HighlightItem createFromParcel(Parcel in) {
            return new HighlightItem(in);
        }

        @Override
        public HighlightItem[] newArray(int size) {
            return new HighlightItem[size];
        }
    };
    public static final String KEY_VALUE_TYPE = "value";
    private String id;
    private Type type;
    private HashMap<String, Object> item;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public HashMap<String, Object> getItem() {
        return item;
    }

    public void setItem(HashMap<String, Object> item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The enum is written by ordinal with -1 for null, so reordering or inserting constants in
        // Type would change which constant an existing parcel decodes to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // writeSerializable needs every value in the map to be Serializable, or the write fails.
        dest.writeSerializable(this.item);
    }

    public HighlightItem() {
    }

    protected HighlightItem(Parcel in) {
        this.id = in.readString();
        int tmpType = in.readInt();
        // Reverses the ordinal encoding: -1 restores null, and any other value indexes
        // Type.values().
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        // The cast is unchecked; the map holds whatever value types were serialized.
        this.item = (HashMap<String, Object>) in.readSerializable();
    }


    public enum Type {
        @SerializedName("1")
        ALBUM,
        @SerializedName("8")
        MEDIUM,
        @SerializedName("9")
        SIMPLE_TEXT,
        @SerializedName("10")
        LIST_TEXT,
    }

}
