package pt.fenvenor.viewsminimal.i18n.interfaces;

/**
 * Listener called only when a task ends with an exception.
 */
public interface TPI18nOnFailureListener {

    /**
     * Called when the Task fails due to an exception.
     *
     * @param e The exception that caused the failure.
     */
    void onFailure(Exception e);
}
