/*
 * Pairs a referee's role type with the person filling it. Both parts are Parcelable and are
 * written and read in the order type, then person; MatchInterveners groups these entries by type
 * name.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representa a estrutura de um árbitro
 */
public class Referee implements Parcelable {

    private IntervenerType type;

    /**
     * The person in the role; its display name is what MatchInterveners joins into the grouped
     * list.
     */
    private Intervener referee;

    public IntervenerType getType() {
        return type;
    }

    public void setType(IntervenerType type) {
        this.type = type;
    }

    public Intervener getReferee() {
        return referee;
    }

    public void setReferee(Intervener referee) {
        this.referee = referee;
    }

    public Referee(IntervenerType type, Intervener referee) {
        this.type = type;
        this.referee = referee;
    }

    public static final Creator<Referee> CREATOR = new Creator<Referee>() {
        @Override
        public Referee createFromParcel(Parcel in) {
            return new Referee(in);
        }

        @Override
        public Referee[] newArray(int size) {
            return new Referee[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written before the person, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable(type, 0);
        dest.writeParcelable(referee, 0);
    }

    protected Referee(Parcel in) {
        type = in.readParcelable(IntervenerType.class.getClassLoader());
        referee = in.readParcelable(Intervener.class.getClassLoader());
    }
}
