/*
 * A producer completes this task once, with either a result or an exception, and consumers read
 * the outcome back through the task API. Completion calls the registered listeners at once, on the
 * producer's thread. The success, failure and complete listeners must therefore be set before
 * setResult or setException runs. A result counts as a success only when it is a TPI18nResult
 * whose status code is 1. Any other result still marks the task complete but reaches only the
 * complete listener.
 */
package pt.fenvenor.viewsminimal.i18n.models;

import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnCompleteListener;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnFailureListener;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nOnSuccessListener;
import pt.fenvenor.viewsminimal.i18n.tasks.TPI18nTask;
import pt.fenvenor.viewsminimal.i18n.utils.TPI18nUtils;

public class TPI18nTaskModel<TResult> extends TPI18nTask<TResult> {
    private final Object lock = new Object();

    private TPI18nOnSuccessListener<? super TResult> successListener;
    private TPI18nOnFailureListener failureListener;
    private TPI18nOnCompleteListener<TResult> completeListener;

    private TResult result;
    private Exception exception;
    private boolean isComplete = false;

    public TPI18nTaskModel () {}

    public void setResult(TResult result) {
        this.result = result;

        this.isComplete = true;

        if(result instanceof TPI18nResult) {
            TPI18nStatus status = ((TPI18nResult) result).getStatus();

            // Status code 1 is the success code, the same code TPI18nTaskFetch gives a loaded
            // dictionary.
            if(status != null && status.getStatusCode() == 1) {
                // Success
                successListener.onSuccess(result);
            }
        }

        completeListener.onComplete(this);
    }

    public void setException(Exception exception) {
        this.exception = exception;

        this.isComplete = true;

        failureListener.onFailure(exception);
        completeListener.onComplete(this);
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Example: a completed task holding a TPI18nResult with status code 2 reports false
            // here. So does any result that is not a TPI18nResult.
            boolean resultIsI18nResult = (result instanceof TPI18nResult);
            boolean resultIsReady = false;
            if(resultIsI18nResult) {
                TPI18nStatus status = ((TPI18nResult) result).getStatus();
                if(status != null && status.getStatusCode() == 1) {
                    resultIsReady = true;
                }
            }

            return isComplete && resultIsReady;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            validateTask();

            // The stored exception is wrapped, so callers of this overload only ever see an
            // unchecked exception.
            if(exception != null)
                throw new RuntimeException(exception);

            return result;
        }
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> tClass) throws Throwable {
        synchronized (lock) {
            validateTask();

            // An exception of the requested type is rethrown as that type. A null exception never
            // matches, so a normal result falls through.
            if(tClass.isInstance(exception))
                throw tClass.cast(exception);

            if(exception != null)
                throw new RuntimeException(exception);

            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public TPI18nTask<TResult> setOnSuccessListener(TPI18nOnSuccessListener<? super TResult> listener) {
        this.successListener = listener;
        return this;
    }

    @Override
    public TPI18nTask<TResult> setOnFailureListener(TPI18nOnFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    @Override
    public TPI18nTask<TResult> setOnCompleteListener(TPI18nOnCompleteListener<TResult> listener) {
        this.completeListener = listener;
        return this;
    }

    private void validateTask() {
        // Both getResult overloads call this first, so completion is checked through
        // TPI18nUtils.assertTrue before result or exception is read.
        TPI18nUtils.assertTrue(isComplete, "TPI18nTask is not yet complete");
    }

}
