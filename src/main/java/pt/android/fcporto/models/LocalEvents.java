package pt.android.fcporto.models;

import android.text.TextUtils;

/**
 * An event of the device calendar that the app added for a match; its description is the
 * fixture's comparable description.
 */
public class LocalEvents {

    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public boolean isSame(String comparableDescription) {
        // TextUtils.equals treats two nulls as equal, so an event with no description matches a
        // null argument.
        return TextUtils.equals(description, comparableDescription);
    }
}
