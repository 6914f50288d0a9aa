package pt.fenvenor.viewsminimal.i18n.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import pt.fenvenor.viewsminimal.i18n.globals.TPI18nGlobals;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nDictionary;

/**
 * Storage of the downloaded dictionary (as JSON in a private SharedPreferences file) and the
 * device details sent with the download.
 */
public class TPI18nUtils {

    private static final String PREFERENCES_FILE_NAME = "tpi18n";

    /**
     * @return the saved dictionary with its original timestamp, or null when none is saved
     */
    public static TPI18nDictionary loadDictionary(Context context) {
        String json = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getString(TPI18nGlobals.TPI18N_PREFERENCE_DICTIONARY_KEY, null);
        if (json == null) return null;
        // A saved text that no longer parses is treated as no dictionary.
        try {
            return new Gson().fromJson(json, TPI18nDictionary.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void saveDictionary(Context context, TPI18nDictionary dictionary) {
        // commit writes synchronously and blocks the calling thread until the file is written.
        context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(TPI18nGlobals.TPI18N_PREFERENCE_DICTIONARY_KEY, new Gson().toJson(dictionary))
                .commit();
    }

    /**
     * @return e.g. "Samsung SM-G960F"; the model alone when it already starts with the maker
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-insensitive prefix check: maker "acme" with model "acme X1" gives "Acme X1"; with
        // model "X1" it gives "Acme X1" too.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getDeviceAPINumber() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @throws IllegalStateException with the message when the condition is false
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    private static String capitalize(String s) {
        // A null or empty part becomes "", so the result never holds "null".
        if (s == null || s.isEmpty()) return "";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
