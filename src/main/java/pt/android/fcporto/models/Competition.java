/*
 * Competition model read from JSON by Gson, where SerializedName maps the snake_case keys, and
 * passed between screens as a Parcelable. Identity rests on the id alone: equals and hashCode both
 * use it, so two instances with the same id but different names count as one key in a set or map.
 * Parcelling covers the strings and the nested parcelables in a fixed order, which the Parcel
 * constructor mirrors.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A competition (or one stage of it, under its top level competition). Two competitions are equal
 * when their ids are.
 */
public class Competition implements Parcelable {

    private String id;
    private String name;
    private String stage;
    /**
     * A Competition nested in a Competition, so parcelling recurses up the chain until it reaches
     * a null topLevel.
     */
    @SerializedName("top_level") private Competition topLevel;
    @SerializedName("sport_class") private SportClass sportClass;
    private Media icon;
    @SerializedName("type") private CompetitionType competitionType;
    private List<Rule> rules;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    public Competition getTopLevel() {
        return topLevel;
    }

    public SportClass getSportClass() {
        return sportClass;
    }

    public Media getIcon() {
        return icon;
    }

    public CompetitionType getCompetitionType() {
        return competitionType;
    }

    public List<Rule> getRules() {
        return rules;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Competition)) return false;
        // TextUtils.equals treats two null ids as equal, so any two competitions without ids are
        // equal.
        return TextUtils.equals(id, ((Competition) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals for competitions
        // without ids.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Type and rules are not parcelled; they are only read from fresh standings responses.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.stage);
        // writeParcelable also records each value's class, which is why the reads below pass a
        // class loader.
        dest.writeParcelable(this.topLevel, flags);
        dest.writeParcelable(this.sportClass, flags);
        dest.writeParcelable(this.icon, flags);
    }

    /**
     * Reads must follow the write order exactly; competitionType and rules are not in the parcel,
     * so they come back null.
     */
    protected Competition(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.stage = in.readString();
        this.topLevel = in.readParcelable(Competition.class.getClassLoader());
        this.sportClass = in.readParcelable(SportClass.class.getClassLoader());
        this.icon = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Parcelable.Creator<Competition> CREATOR = new Parcelable.Creator<Competition>() {
        @Override
        public Competition createFromParcel(Parcel source) {
            return new Competition(source);
        }

        @Override
        public Competition[] newArray(int size) {
            return new Competition[size];
        }
    };
}
