/*
 * Combines a poll answer, its optional results and the user's vote into one display item. Missing
 * results leave the label null, mostVoted false and percentage 0, and the item is marked as the
 * user's vote when its id equals the given vote id.
 */
package pt.android.fcporto.models;

import android.text.TextUtils;

public class PollItem {

    private String id;
    private String index;
    private String title;
    private String percentageLabel;
    private boolean mostVoted;
    private float percentage;
    private boolean isMyVote;

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getPercentageLabel() {
        return percentageLabel;
    }

    public boolean isMostVoted() {
        return mostVoted;
    }

    public float getPercentage() {
        return percentage;
    }

    public boolean isMyVote() {
        return isMyVote;
    }

    /**
     * The answer supplies id, position and text; the statistics may be null, which happens before
     * results are known.
     */
    public PollItem(PollAnswer answer, PollAnswerStatistics answerStatistics,
                    String myVoteId) {
        this.id = answer.getUuid();
        this.index = answer.getPosition();
        this.title = answer.getText();
        this.percentageLabel = (answerStatistics != null )? answerStatistics.getPercentageLabel() : null;
        this.mostVoted = (answerStatistics != null) && answerStatistics.isMostVoted();
        this.percentage = (answerStatistics != null) ? answerStatistics.getPercentage() : 0;
        // TextUtils.equals treats two nulls as equal, so a null vote id marks an answer whose uuid
        // is also null as the user's vote.
        this.isMyVote = TextUtils.equals(myVoteId, id);
    }

    /**
     * Builds an item from results alone, so index and title stay null.
     */
    public PollItem(PollAnswerStatistics answerStatistics, String myVoteId) {
        this.id = answerStatistics.getUuid();
        this.percentageLabel = answerStatistics.getPercentageLabel();
        this.mostVoted = answerStatistics.isMostVoted();
        this.percentage = answerStatistics.getPercentage();
        this.isMyVote = TextUtils.equals(myVoteId, id);
    }

    @Override
    public String toString() {
        return "PollItem{" +
                "id='" + id + '\'' +
                ", index='" + index + '\'' +
                ", title='" + title + '\'' +
                ", percentageLabel='" + percentageLabel + '\'' +
                ", mostVoted=" + mostVoted +
                ", percentage=" + percentage +
                ", isMyVote=" + isMyVote +
                '}';
    }

}
