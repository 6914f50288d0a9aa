package pt.android.fcporto.models;

import java.util.List;

/**
 * Standings of one competition for a team: its table rows and its upcoming fixtures.
 */
public class CompetitionSummary {

    private Competition competition;
    private List<Rank> rankings;
    private List<Fixture> upcoming;

    public Competition getCompetition() {
        return competition;
    }

    public List<Rank> getRankings() {
        return rankings;
    }

    public List<Fixture> getUpcoming() {
        return upcoming;
    }

    /**
     * A missing list and an empty one are treated alike, so a section can be hidden on either.
     */
    public boolean hasRanking() {
        return rankings != null && !rankings.isEmpty();
    }

    public boolean hasUpcoming() {
        return upcoming != null && !upcoming.isEmpty();
    }
}
