/*
 * Shared constants for the i18n code: log tags, the cache lifetime in seconds, a preference key
 * and the platform query value.
 */
package pt.fenvenor.viewsminimal.i18n.globals;

public class TPI18nGlobals {
    public static final String TAG = "TPI18n";

    public static final String TAG_E = "TPI18n_ERROR";

    // Specified in seconds
    public static final long TPI18N_EXPIRATION_SECONDS = 3600;

    public static final String TPI18N_PREFERENCE_DICTIONARY_KEY = "tpi18n_preference_disctionary_key";

    public static final String TPI18N_PLATFORM = "2";
}
