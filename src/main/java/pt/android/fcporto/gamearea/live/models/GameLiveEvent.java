/*
 * Holds one live-match event, filled by Gson from JSON and passed between Android components as a
 * Parcelable. Keys in snake case map through SerializedName, and the rest match field names. One
 * class carries the fields of every event kind (scores, goal players, separator titles), so most
 * fields stay null for any single event. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package pt.android.fcporto.gamearea.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class GameLiveEvent
        implements Parcelable {

    /**
     * Android calls this to rebuild events from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GameLiveEvent> CREATOR = new Parcelable.Creator<GameLiveEvent>() {
        @Override
        public GameLiveEvent createFromParcel(Parcel source) {
            return new GameLiveEvent(source);
        }

        @Override
        public GameLiveEvent[] newArray(int size) {
            return new GameLiveEvent[size];
        }
    };

    
    // All Event types
    private String type;
    /**
     * The separator holder compares this case-insensitively with the period-start constant; null
     * counts as no match.
     */
    private String subtype;
    private String id;
    /**
     * May be null, which the separator holder shows as empty text.
     */
    private LocalizedString title;
    private LocalizedString subtitle;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * Kept as text; the regular holder adds the "+" prefix and the trailing apostrophe.
     */
    private String minute;
    /**
     * Compared case-insensitively with the home, away and none constants; null or empty is treated
     * as neutral.
     */
    private String side;
    @SerializedName("extra_info")
    private HashMap<String, String> extraInfo;
    private String order;

    // Scores
    @SerializedName("home_team_score")
    private String homeTeamScore;
    @SerializedName("away_team_score")
    private String awayTeamScore;

    /**
     * Penalty scores have no setters, so only Gson or the Parcel constructor fill them.
     */
    @SerializedName("home_team_penalties_score")
    private String homeTeamPenaltiesScore;
    @SerializedName("away_team_penalties_score")
    private String awayTeamPenaltiesScore;

    // Goals
    @SerializedName("player1")
    private String firstPlayerId;
    @SerializedName("player2")
    private String secondPlayerId;
    @SerializedName("own_goal")
    private int ownGoal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public LocalizedString getTitle() {
        return title;
    }

    public void setTitle(LocalizedString title) {
        this.title = title;
    }

    public LocalizedString getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(LocalizedString subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public HashMap<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HashMap<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(String homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public void setAwayTeamScore(String awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public String getHomeTeamPenaltiesScore() {
        return homeTeamPenaltiesScore;
    }

    public String getAwayTeamPenaltiesScore() {
        return awayTeamPenaltiesScore;
    }

    public String getFirstPlayerId() {
        return firstPlayerId;
    }

    public void setFirstPlayerId(String firstPlayerId) {
        this.firstPlayerId = firstPlayerId;
    }

    public String getSecondPlayerId() {
        return secondPlayerId;
    }

    public void setSecondPlayerId(String secondPlayerId) {
        this.secondPlayerId = secondPlayerId;
    }

    public boolean isOwnGoal() {
        // Only exactly 1 counts, so 0, 2 or -1 all give false.
        return ownGoal == 1;
    }

    public void setOwnGoal(int ownGoal) {
        this.ownGoal = ownGoal;
    }

    @Override
    public String toString() {
        // The penalty scores are not included in this text.
        return "GameLiveEvent{" +
                "type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", id='" + id + '\'' +
                ", title=" + title +
                ", subtitle=" + subtitle +
                ", iconUrl='" + iconUrl + '\'' +
                ", minute='" + minute + '\'' +
                ", side='" + side + '\'' +
                ", extraInfo=" + extraInfo +
                ", order='" + order + '\'' +
                ", homeTeamScore='" + homeTeamScore + '\'' +
                ", awayTeamScore='" + awayTeamScore + '\'' +
                ", firstPlayerId='" + firstPlayerId + '\'' +
                ", secondPlayerId='" + secondPlayerId + '\'' +
                ", ownGoal=" + ownGoal +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.subtype);
        dest.writeString(this.id);
        // writeParcelable also writes null, so events without a title or subtitle survive the
        // round trip.
        dest.writeParcelable(this.title, flags);
        dest.writeParcelable(this.subtitle, flags);
        dest.writeString(this.iconUrl);
        dest.writeString(this.minute);
        dest.writeString(this.side);
        // The map goes through Java serialization, which works because HashMap and String are both
        // Serializable.
        dest.writeSerializable(this.extraInfo);
        dest.writeString(this.order);
        dest.writeString(this.homeTeamScore);
        dest.writeString(this.awayTeamScore);
        dest.writeString(this.homeTeamPenaltiesScore);
        dest.writeString(this.awayTeamPenaltiesScore);
        dest.writeString(this.firstPlayerId);
        dest.writeString(this.secondPlayerId);
        dest.writeInt(this.ownGoal);
    }

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON keep their Java defaults.
     */
    public GameLiveEvent() {
    }

    protected GameLiveEvent(Parcel in) {
        this.type = in.readString();
        this.subtype = in.readString();
        this.id = in.readString();
        // The LocalizedString class loader is passed so the nested parcelable class can be
        // resolved when unparcelling.
        this.title = in.readParcelable(LocalizedString.class.getClassLoader());
        this.subtitle = in.readParcelable(LocalizedString.class.getClassLoader());
        this.iconUrl = in.readString();
        this.minute = in.readString();
        this.side = in.readString();
        // Unchecked cast; it holds because writeToParcel only ever writes this field's HashMap
        // here.
        this.extraInfo = (HashMap<String, String>) in.readSerializable();
        this.order = in.readString();
        this.homeTeamScore = in.readString();
        this.awayTeamScore = in.readString();
        this.homeTeamPenaltiesScore = in.readString();
        this.awayTeamPenaltiesScore = in.readString();
        this.firstPlayerId = in.readString();
        this.secondPlayerId = in.readString();
        this.ownGoal = in.readInt();
    }

}
