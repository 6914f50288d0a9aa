package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * Format of a competition: a league table or a knockout draw.
 */
public class CompetitionType {

    private Code code;

    public Code getCode() {
        return code;
    }

    public enum Code {
        /**
         * Gson maps these JSON strings; any other value leaves code null.
         */
        @SerializedName("league") LEAGUE,
        @SerializedName("knockout") KNOCKOUT
    }
}
