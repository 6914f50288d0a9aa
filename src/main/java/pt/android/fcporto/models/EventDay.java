package pt.android.fcporto.models;

/**
 * A calendar day ("yyyy-MM-dd") with events: how many in all and how many of the selected sport.
 */
public class EventDay {

    private String date;
    private int total;
    /**
     * Events of the selected sport only; total counts every event that day.
     */
    private int sport;

    public String getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getSport() {
        return sport;
    }
}
