package pt.fenvenor.viewsminimal.i18n.interfaces;

import pt.fenvenor.viewsminimal.i18n.tasks.TPI18nTask;

/**
 * Listener called once a task finishes, whether it succeeded or failed.
 */
public interface TPI18nOnCompleteListener<T> {

    /**
     * Called when the Task completes.
     *
     * @param task The completed Task.
     */
    void onComplete(TPI18nTask<T> task);
}
