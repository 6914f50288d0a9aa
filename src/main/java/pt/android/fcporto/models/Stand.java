/*
 * Pairs a competition with the list of upcoming fixtures for it, built through the two-argument
 * constructor or set field by field, and passes the pair between components as a Parcelable.
 */
package pt.android.fcporto.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Stand implements Parcelable {

    private Competition competition;
    private List<Fixture> upcoming;

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public List<Fixture> getUpcoming() {
        return upcoming;
    }

    public void setUpcoming(List<Fixture> upcoming) {
        this.upcoming = upcoming;
    }

    public Stand(Competition competition, List<Fixture> upcoming) {
        this.competition = competition;
        this.upcoming = upcoming;
    }

    public Stand() {
        // No Parameter Constructor.
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.competition, flags);
        // Fixtures go in as a typed list, so the Parcel constructor must rebuild them with
        // Fixture.CREATOR; a null list comes back as null.
        dest.writeTypedList(this.upcoming);
    }

    protected Stand(Parcel in) {
        this.competition = in.readParcelable(Competition.class.getClassLoader());
        // Reads in the same order as writeToParcel: competition first, then fixtures.
        this.upcoming = in.createTypedArrayList(Fixture.CREATOR);
    }

    public static final Parcelable.Creator<Stand> CREATOR = new Parcelable.Creator<Stand>() {
        @Override
        public Stand createFromParcel(Parcel source) {
            return new Stand(source);
        }

        @Override
        public Stand[] newArray(int size) {
            return new Stand[size];
        }
    };
}
