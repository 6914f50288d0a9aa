/*
 * Abstract view of a one-shot asynchronous operation. Consumers query its outcome and register
 * listeners through chainable setters.
 */
package pt.fenvenor.viewsminimal.i18n.tasks;

import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnCompleteListener;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnFailureListener;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnSuccessListener;

public abstract class TPI18nTask<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /**
     * In TPI18nTaskModel, this rethrows the stored exception unchanged when it is an instance of
     * xClass.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> xClass) throws Throwable;

    public abstract Exception getException();

    public abstract TPI18nTask<TResult> setOnSuccessListener(TPI18nOnSuccessListener<? super TResult> listener);

    public abstract TPI18nTask<TResult> setOnFailureListener(TPI18nOnFailureListener listener);

    public abstract TPI18nTask<TResult> setOnCompleteListener(TPI18nOnCompleteListener<TResult> listener);
}
