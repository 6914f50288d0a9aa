/*
 * Wraps a status so callers can tell whether an i18n operation succeeded.
 */
package pt.fenvenor.viewsminimal.i18n.models;

/**
 * Result of a TPI18n operation.
 */
public class TPI18nResult {

    private TPI18nStatus status;

    public TPI18nResult(TPI18nStatus status) {
        this.status = status;
    }

    public TPI18nStatus getStatus() {
        return status;
    }

}
