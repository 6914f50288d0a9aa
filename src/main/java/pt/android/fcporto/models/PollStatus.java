/*
 * Maps the poll status codes "0" to "3" sent by the server to named states through Gson.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

public enum PollStatus {
    @SerializedName("0") UNKNOWN,
    @SerializedName("1") OPENED,
    @SerializedName("2") CLOSED,
    @SerializedName("3") SCHEDULED
}
