/*
 * Holds the results for one poll answer as deserialized by Gson: the answer id, a ready-made
 * percentage label, the numeric percentage and whether it was the most voted.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

public class PollAnswerStatistics {

    private String uuid;
    @SerializedName("label") private String percentageLabel;
    @SerializedName("most_voted") private boolean mostVoted;
    /**
     * Mapped from the JSON key "value"; stays 0 when the key is absent.
     */
    @SerializedName("value") private float percentage;

    public PollAnswerStatistics() {}

    public String getUuid() {
        return uuid;
    }

    public String getPercentageLabel() {
        return percentageLabel;
    }

    public void setPercentageLabel(String percentageLabel) {
        this.percentageLabel = percentageLabel;
    }

    public boolean isMostVoted() {
        return mostVoted;
    }

    public void setMostVoted(boolean mostVoted) {
        this.mostVoted = mostVoted;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }

}
