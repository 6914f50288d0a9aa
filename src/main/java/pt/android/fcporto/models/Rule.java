package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * Colours a table position (1-based, as text) by what it leads to, e.g. a European place.
 */
public class Rule {

    /**
     * Text and 1-based: the table's first row is "1", not "0".
     */
    private String position;
    @SerializedName("bg_color") private String bgColor;
    private Definition definition;

    public String getPosition() {
        return position;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Definition getDefinition() {
        return definition;
    }
}
