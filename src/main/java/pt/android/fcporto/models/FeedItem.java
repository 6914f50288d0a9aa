/*
 * Holds one feed entry with its raw JSON source and turns that source into a typed model on
 * demand. Callers that build an entry through Gson or setSource must call convertSource() before
 * getSourceConverted() returns anything but null. The liked and session flags are per-screen
 * state. They are transient, so Gson never reads or writes them, but they do travel through a
 * Parcel. Parcelling sends the source as JSON text, and the receiving constructor parses it and
 * converts it again.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;

/**
 * One feed entry: {"id", "type", "source"}, where the source's shape depends on the type.
 * convertSource() turns the raw source into its model: 2-7 FeedItemCommonPost, 8 Fixture,
 * 11 Player, 13 FeedItemAdvertisement, 14 FeedItemFees, 15 FeedItemPoll. Types from 101 up are
 * local rows (stream, birthday, message) with no source.
 */
public class FeedItem implements Parcelable {

    private String id;
    private int type;
    private JsonObject source;
    /**
     * Stays null until convertSource() matches the type; Gson skips all three transient fields.
     */
    private transient Object sourceConverted;
    private transient boolean liked;
    private transient boolean hasUserSession;

    public FeedItem() {
    }

    public FeedItem(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JsonObject getSource() {
        return source;
    }

    public void setSource(HashMap<String, Object> source) {
        // The map is turned into a JsonObject through Gson's tree model. This does not touch
        // sourceConverted, so convertSource() has to run again to reflect the new source.
        this.source = source != null ? new Gson().toJsonTree(source).getAsJsonObject() : null;
    }

    public Object getSourceConverted() {
        return sourceConverted;
    }

    public void convertSource() {
        // Without a source, any earlier converted value is left as it is.
        if (source == null) {
            return;
        }

        Class<?> sourceClass;
        switch (type) {
            case Globals.FEED_ITEM_TWITTER:
            case Globals.FEED_ITEM_INSTAGRAM:
            case Globals.FEED_ITEM_FACEBOOK:
            case Globals.FEED_ITEM_PHOTOS:
            case Globals.FEED_ITEM_VIDEOS:
            case Globals.FEED_ITEM_HIGHLIGHT:
                sourceClass = FeedItemCommonPost.class;
                break;
            case Globals.FEED_ITEM_GAME:
                sourceClass = Fixture.class;
                break;
            case Globals.FEED_ITEM_PLAYER:
                sourceClass = Player.class;
                break;
            case Globals.FEED_ITEM_ADVERTISEMENT:
                sourceClass = FeedItemAdvertisement.class;
                break;
            case Globals.FEED_ITEM_MEMBERSHIP:
                sourceClass = FeedItemFees.class;
                break;
            case Globals.FEED_ITEM_POLL:
                sourceClass = FeedItemPoll.class;
                break;
            default:
                // Unlisted types, such as the local rows from 101 up, keep sourceConverted
                // unchanged.
                return;
        }
        // Gson fills the matching fields of the chosen class, and JSON members it cannot match are
        // ignored.
        sourceConverted = new Gson().fromJson(source, sourceClass);
    }

    public boolean isVideoType() {
        return type == Globals.FEED_ITEM_VIDEOS;
    }

    public int getTagIcon() {
        switch (type) {
            case Globals.FEED_ITEM_TWITTER:
                return R.drawable.feed_item_tag_icon_twitter;
            case Globals.FEED_ITEM_INSTAGRAM:
                return R.drawable.feed_item_tag_icon_instagram;
            case Globals.FEED_ITEM_FACEBOOK:
                return R.drawable.feed_item_tag_icon_facebook;
            case Globals.FEED_ITEM_PHOTOS:
                return R.drawable.feed_item_tag_icon_gallery;
            case Globals.FEED_ITEM_VIDEOS:
                return R.drawable.feed_item_tag_icon_video;
            case Globals.FEED_ITEM_HIGHLIGHT:
                return R.drawable.feed_item_tag_icon_highlight;
            default:
                // A return of 0 means no drawable, for every type that has no tag.
                return 0;
        }
    }

    public String getTagLabel() {
        int label;
        switch (type) {
            case Globals.FEED_ITEM_TWITTER:
                label = R.string.feed_item_tag_label_twitter;
                break;
            case Globals.FEED_ITEM_INSTAGRAM:
                label = R.string.feed_item_tag_label_instagram;
                break;
            case Globals.FEED_ITEM_FACEBOOK:
                label = R.string.feed_item_tag_label_facebook;
                break;
            case Globals.FEED_ITEM_PHOTOS:
                label = R.string.feed_item_tag_label_photos;
                break;
            case Globals.FEED_ITEM_VIDEOS:
                label = R.string.feed_item_tag_label_videos;
                break;
            case Globals.FEED_ITEM_HIGHLIGHT:
                label = R.string.feed_item_tag_label_highlight;
                break;
            default:
                // Types without a tag get an empty label and never touch the application context.
                return "";
        }
        // The label is resolved through the application context, so it follows the app's current
        // locale.
        return ContextProvider.getAppContext().getString(label);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean hasSession() {
        return hasUserSession;
    }

    public void setHasUserSession(boolean hasUserSession) {
        this.hasUserSession = hasUserSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The source travels as JSON text and is converted again on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        // A missing source is written as a null string, and the constructor reads it back as null.
        dest.writeString(this.source != null ? this.source.toString() : null);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasUserSession ? (byte) 1 : (byte) 0);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, type, source text,
     * liked, session.
     */
    protected FeedItem(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        String json = in.readString();
        this.source = json != null ? JsonParser.parseString(json).getAsJsonObject() : null;
        this.liked = in.readByte() != 0;
        this.hasUserSession = in.readByte() != 0;
        // sourceConverted is not parcelled, so it is rebuilt here from the parsed source.
        convertSource();
    }

    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
}
