/*
 * Wraps the list of per-answer results of a poll, filled by Gson.
 */
package pt.android.fcporto.models;

import java.util.ArrayList;

public class PollStatistics {

    private ArrayList<PollAnswerStatistics> answers;

    public PollStatistics() {
        // Empty Constructor
    }

    public ArrayList<PollAnswerStatistics> getAnswers() {
        return answers;
    }

}
