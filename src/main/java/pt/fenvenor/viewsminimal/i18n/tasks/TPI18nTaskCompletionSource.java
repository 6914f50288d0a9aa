package pt.fenvenor.viewsminimal.i18n.tasks;

import pt.fenvenor.viewsminimal.i18n.models.TPI18nTaskModel;

/**
 * TPI18nTaskCompletionSource is the source of a TPI18nTask that will be completed at some point in the future. The producer of the asynchronous work holds on to the TPI18nTaskCompletionSource, while the TPI18nTask is given out to consumers. This gives the producing side exclusive access to the TPI18nTask's completion.
 *
 */
public class TPI18nTaskCompletionSource<TResult> {
    /**
     * Only this source can complete the task; consumers get the read-only view.
     */
    private final TPI18nTaskModel<TResult> task;

    public TPI18nTaskCompletionSource() {
        super();
        task = new TPI18nTaskModel<>();
    }

    /**
     * Gets the TPI18nTask associated with this TPI18nTaskCompletionSource.
     * @return
     */
    public TPI18nTask<TResult> getTask() {
        return task;
    }

    /**
     * Sets the TPI18nTask's result to the specified value.
     * @param result
     */
    public void setResult(TResult result) {
        task.setResult(result);
    }

    /**
     * Sets the Task failed due to the specified exception.
     * @param e
     */
    public void setException(Exception e) {
        task.setException(e);
    }

}
