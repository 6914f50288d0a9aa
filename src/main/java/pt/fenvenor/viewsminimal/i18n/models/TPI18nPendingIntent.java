/*
 * Abstract handle for a running i18n operation: it can be cancelled, queried, and given a result
 * callback.
 */
package pt.fenvenor.viewsminimal.i18n.models;

import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nResultCallback;

public abstract class TPI18nPendingIntent<T extends TPI18nResult> {
    public abstract void cancel();
    public abstract boolean isCanceled();
    public abstract void setResultCallback(TPI18nResultCallback<? super T> callback);
}
