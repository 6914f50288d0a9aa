package pt.fenvenor.viewsminimal.i18n.interfaces;

/**
 * Listener called only when a task ends with a success status.
 */
public interface TPI18nOnSuccessListener<TResult> {

    /**
     * Called when the task completes successfully.
     *
     * @param result The result of the successful Task.
     */
    void onSuccess(TResult result);
}
