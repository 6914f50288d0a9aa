/*
 * Holds a titled group of Media items with a separately reported item count. Gson fills it
 * (items_count maps to numOfItems) or the constructor does, and it moves between components as a
 * Parcelable.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Gallery implements Parcelable {
    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
    private String title;
    /**
     * Taken from items_count and stored apart from media, so nothing here makes it equal
     * media.size().
     */
    @SerializedName("items_count")
    private int numOfItems;
    private List<Media> media;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public void setNumOfItems(int numOfItems) {
        this.numOfItems = numOfItems;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public Gallery(String title, int numOfItems, List<Media> media) {
        this.title = title;
        this.numOfItems = numOfItems;
        this.media = media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.numOfItems);
        // writeTypedList writes a length and then each Media, and a null list is written as -1 and
        // comes back null from createTypedArrayList. The read order in the Parcel constructor must
        // stay title, count, list.
        dest.writeTypedList(this.media);
    }

    protected Gallery(Parcel in) {
        this.title = in.readString();
        this.numOfItems = in.readInt();
        this.media = in.createTypedArrayList(Media.CREATOR);
    }
}
