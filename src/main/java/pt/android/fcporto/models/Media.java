/*
 * Picture or video record built by Gson from the API or, through the public constructor, from a
 * bare URL with every other field at its default. It implements Parcelable by writing its eight
 * strings and two ints in one fixed order, and the protected constructor reads them back in
 * exactly that order. CREATOR uses that constructor to rebuild single instances and sizes new
 * arrays.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video as the API sends it. Type 1 is a picture and type 2 a video; panoramic is 1
 * for a 360 picture. The placeholder is a small base64 image shown while the real one loads.
 */
public class Media implements Parcelable {

    private String id;
    /**
     * A Media built from only a URL keeps type 0, which is neither the picture value 1 nor the
     * video value 2.
     */
    private int type;
    private String name;
    private String title;
    private String date;
    private String url;
    private String image;
    private String thumb;
    private String placeholder;
    private int panoramic;

    /**
     * Only the url is set here; the other strings stay null and panoramic stays 0, so the media is
     * not treated as a 360 picture.
     */
    public Media(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getPanoramic() {
        return panoramic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Ints and strings are interleaved, so the reader must call readInt at exactly these two
        // positions, or every later field shifts.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.url);
        dest.writeString(this.image);
        dest.writeString(this.thumb);
        dest.writeString(this.placeholder);
        dest.writeInt(this.panoramic);
    }

    /**
     * Field for field the same order as writeToParcel; changing one side without the other
     * corrupts every field that follows.
     */
    protected Media(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.date = in.readString();
        this.url = in.readString();
        this.image = in.readString();
        this.thumb = in.readString();
        this.placeholder = in.readString();
        this.panoramic = in.readInt();
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
