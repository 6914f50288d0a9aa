package pt.android.fcporto.models;

import android.text.TextUtils;

/**
 * Legend entry of a table rule. Equal labels are the same definition, so the legend lists each
 * once.
 */
public class Definition {

    private String label;

    public String getLabel() {
        return label;
    }

    /**
     * Only the label counts, so the same label from different rules collapses to one entry in a
     * set. Two null labels are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Definition)) return false;
        return TextUtils.equals(label, ((Definition) o).label);
    }

    @Override
    public int hashCode() {
        return label != null ? label.hashCode() : 0;
    }
}
