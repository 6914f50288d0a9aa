package pt.android.fcporto.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A poll, as a feed item source or from the poll endpoint. The submission is the answer the user
 * picked, if any.
 */
public class FeedItemPoll {

    private String uuid;
    private PollStatus status;
    private String title;
    private List<PollAnswer> answers;
    private PollStatistics statistics;
    private Fixture match;
    private SponsorsModel sponsor;
    @SerializedName("sponsor_title") private String sponsorTitle;
    /**
     * The uuid of the answer the user picked; null or empty means not voted.
     */
    private String submission;

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public PollStatistics getStatistics() {
        return statistics;
    }

    public Fixture getMatch() {
        return match;
    }

    public String getSponsorTitle() {
        return sponsorTitle;
    }

    public String getSponsorPictureUrl() {
        return sponsor != null ? sponsor.getLogo() : null;
    }

    public boolean hasValidSponsor() {
        return sponsor != null && !TextUtils.isEmpty(sponsor.getLogo());
    }

    public void setSubmission(String submission) {
        this.submission = submission;
    }

    public boolean isAlreadyVoted() {
        return !TextUtils.isEmpty(submission);
    }

    /**
     * Any status other than OPENED or CLOSED, or none, makes both checks false.
     */
    public boolean isPollOpen() {
        return status == PollStatus.OPENED;
    }

    public boolean isPollClosed() {
        return status == PollStatus.CLOSED;
    }

    /**
     * Each answer joined with its statistics (matched by uuid) and marked if it is the user's
     * vote; null when the poll has no answers.
     */
    public ArrayList<PollItem> getItems() {
        if (answers == null) {
            return null;
        }

        ArrayList<PollItem> items = new ArrayList<>(answers.size());
        for (PollAnswer answer : answers) {
            // Stays null when no statistics entry has this answer's uuid.
            PollAnswerStatistics answerStatistics = null;
            if (statistics != null && statistics.getAnswers() != null) {
                // Matched by uuid, not by position, so the two lists may differ in order or
                // length.
                for (PollAnswerStatistics candidate : statistics.getAnswers()) {
                    if (TextUtils.equals(candidate.getUuid(), answer.getUuid())) {
                        answerStatistics = candidate;
                        break;
                    }
                }
            }
            // Every item gets the submission so it can tell whether it is the user's vote.
            items.add(new PollItem(answer, answerStatistics, submission));
        }
        return items;
    }
}
