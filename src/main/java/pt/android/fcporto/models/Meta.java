/*
 * Holds response metadata from JSON: a flag that tells whether activities must be reset and the
 * request date kept as an unparsed string.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

public class Meta {

    @SerializedName("reset_activities")
    private boolean resetActivities;


        @SerializedName("request_date")
    private String requestDate;

    public boolean isResetActivities() {
        return resetActivities;
    }

    public void setResetActivities(boolean resetActivities) {
        this.resetActivities = resetActivities;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

}
