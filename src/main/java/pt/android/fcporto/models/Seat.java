/*
 * Holds one of a member's season seats as Gson reads it: the venue or stand in place, the access
 * string, and door, sector, row and seat as plain text. The values are read-only, with no setters
 * and no checks on them.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * A season seat of a member. competition_access tells which competitions it covers ("1" league,
 * "2" European).
 */
public class Seat {

    private Place place;
    @SerializedName("competition_access") private String competitionAccess;
    private String door;
    private String sector;
    private String row;
    private String seat;

    public Place getPlace() {
        return place;
    }

    public String getCompetitionAccess() {
        return competitionAccess;
    }

    public String getDoor() {
        return door;
    }

    public String getSector() {
        return sector;
    }

    public String getRow() {
        return row;
    }

    public String getSeat() {
        return seat;
    }
}
