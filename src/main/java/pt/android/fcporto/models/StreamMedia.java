/*
 * Models one stream entry: its identifiers, viewer count, online flag, media, pub, localized title
 * and description, and a start date kept as text. Date helpers parse that text on demand through
 * DateUtils, and the has* checks tell callers which optional details are present. It is filled by
 * Gson or rebuilt from a Parcel.
 */
package pt.android.fcporto.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pt.android.fcporto.gamearea.live.models.LocalizedString;
import pt.android.fcporto.utils.DateUtils;

public class StreamMedia implements Parcelable {

    /**
     * Named values 0 and 1; nothing in this class compares online against them.
     */
    public final static int STATE_OFFLINE = 0;
    public final static int STATE_ONLINE = 1;

    private String id;
    private int viewers;
    private int online;
    @SerializedName("event_id") private String eventId;
    private Media media;
    private StreamPub pub;
    private LocalizedString description;
    private LocalizedString title;
    /**
     * Maps "start_date"; kept as raw text and only turned into a Date when one of the
     * getConvertedDate methods is called.
     */
    @SerializedName("start_date") private String startDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters here.
     */
    public StreamMedia setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public int getViewers() {
        return viewers;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public StreamPub getPub() {
        return pub;
    }

    public void setPub(StreamPub pub) {
        this.pub = pub;
    }

    public LocalizedString getDescription() {
        return description;
    }

    public void setDescription(LocalizedString description) {
        this.description = description;
    }

    public LocalizedString getTitle() {
        return title;
    }

    public void setTitle(LocalizedString title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Parses startDate with the minute-precision pattern "yyyy-MM-dd HH:mm"; the overload below
     * takes any pattern.
     */
    public Date getConvertedDate() {
        return DateUtils.stringToDate(startDate, "yyyy-MM-dd HH:mm");
    }

    public Date getConvertedDate(String format) {
        return DateUtils.stringToDate(startDate, format);
    }

    /**
     * Returns null without calling DateUtils.getTimePassed when getConvertedDate gives null for
     * startDate.
     */
    public String getTimePassed(Context context) {
        Date date = getConvertedDate();
        if(date == null) {
            return null;
        }
        return DateUtils.getTimePassed(context, date);
    }

    /**
     * Uses a seconds pattern, "yyyy-MM-dd HH:mm:ss", rather than the minute pattern used by
     * getTimePassed.
     */
    public String getExactTimePassed() {
        return DateUtils.getExactTimePassed(getConvertedDate("yyyy-MM-dd HH:mm:ss"));
    }

    public boolean hasDescription() {
        // True only when a description object exists and its localized value is neither null nor
        // empty, since TextUtils.isEmpty treats both as empty.
        return description != null && !TextUtils.isEmpty(description.getLocalizedValue());
    }

    public boolean hasStartDate() {
        return !TextUtils.isEmpty(startDate);
    }

    /**
     * Both checks must hold; a stream with a start date but a null or blank description reports
     * false.
     */
    public boolean hasInfo() {
        return hasDescription() && hasStartDate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field: id, viewers, online,
        // eventId, then the four nested Parcelables, then startDate.
        dest.writeString(this.id);
        dest.writeInt(this.viewers);
        dest.writeInt(this.online);
        dest.writeString(this.eventId);
        dest.writeParcelable(this.media, flags);
        dest.writeParcelable(this.pub, flags);
        dest.writeParcelable(this.description, flags);
        dest.writeParcelable(this.title, flags);
        dest.writeString(this.startDate);
    }

    public StreamMedia() {
        // Empty Constructor
    }

    protected StreamMedia(Parcel in) {
        this.id = in.readString();
        this.viewers = in.readInt();
        this.online = in.readInt();
        this.eventId = in.readString();
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.pub = in.readParcelable(StreamPub.class.getClassLoader());
        this.description = in.readParcelable(LocalizedString.class.getClassLoader());
        this.title = in.readParcelable(LocalizedString.class.getClassLoader());
        this.startDate = in.readString();
    }

    public static final Parcelable.Creator<StreamMedia> CREATOR = new Parcelable.Creator<StreamMedia>() {
        @Override
        public StreamMedia createFromParcel(Parcel source) {
            return new StreamMedia(source);
        }

        @Override
        public StreamMedia[] newArray(int size) {
            return new StreamMedia[size];
        }
    };
}
