package pt.fenvenor.viewsminimal.i18n.interfaces;

import java.util.HashMap;

import pt.fenvenor.viewsminimal.i18n.models.TPI18nResult;

/**
 * To be implemented by clients to receive the result of a PendingIntent.
 *
 */
public interface TPI18nResultCallback<T extends TPI18nResult> {
    /**
     * Called when the PendingIntent completes; the result's status tells whether it succeeded.
     * @param dictionary
     */
    void onResult(long timestamp, HashMap<String,String> dictionary, T result);

    /**
     * Called when the local loaded dictionary is available (if there is one available )
     */
    void onDictionaryLoaded(final HashMap<String,String> dictionary);
}
