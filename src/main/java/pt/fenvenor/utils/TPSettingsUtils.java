/*
 * Keeps every setting as Gson JSON text in one private SharedPreferences file. Reads return null
 * for an absent key. The sound and popup helpers then turn that absence into a default: sound is
 * on, and the popup is due.
 */
package pt.fenvenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import pt.android.fcporto.Globals;

/**
 * The app's stored settings: every value is kept as its Gson JSON text under its key in one
 * private SharedPreferences file, and read back with Gson into the asked class or type.
 */
public class TPSettingsUtils {

    /**
     * Stored values live under this file name and key text, so renaming either leaves earlier
     * values unread.
     */
    private static final String SETTINGS_FILE_NAME = "tp_settings";
    private static final String SOUND_ENABLED_KEY = "preferences_v2:sound_enabled";

    /**
     * One Gson instance is shared by all calls; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is not stored
     */
    public static <T> T getObjectFromSettings(Context context, String key, Class<T> clazz) {
        String json = getSettings(context).getString(key, null);
        // Text stored as JSON of a different shape makes Gson throw instead of returning null.
        return json == null ? null : GSON.fromJson(json, clazz);
    }

    /**
     * Like getObjectFromSettings, for generic types such as {@code List<X>} (a TypeToken's type).
     */
    public static <T> T getObjectFromSettingsByType(Context context, String key, Type type) {
        String json = getSettings(context).getString(key, null);
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    /**
     * Stores the value as JSON; a null value removes the key.
     */
    public static void saveObjectToSettings(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        // apply() writes to disk in the background. The new value is visible at once to later
        // reads in this process.
        editor.apply();
    }

    /**
     * Sounds are on until switched off.
     */
    public static boolean isSoundEnabled(Context context) {
        Boolean enabled = getObjectFromSettings(context, SOUND_ENABLED_KEY, Boolean.class);
        return enabled == null || enabled;
    }

    public static void saveSoundEnabledSettings(Context context, boolean enabled) {
        // The flag is autoboxed and stored as the JSON text true or false.
        saveObjectToSettings(context, SOUND_ENABLED_KEY, enabled);
    }

    /**
     * @return true when the popup was never shown or was last shown at least intervalMillis ago
     */
    public static boolean shouldShowPopup(Context context, long intervalMillis) {
        Long lastShow = getObjectFromSettings(context, Globals.POPUP_LAST_SHOW, Long.class);
        // Example: with an interval of 86,400,000 ms and a last show 90,000,000 ms ago, the popup
        // is due. If the clock moves back before the stored time, the difference is negative and
        // the popup waits.
        return lastShow == null || System.currentTimeMillis() - lastShow >= intervalMillis;
    }

    public static void setLastTimePopup(Context context, long timeMillis) {
        saveObjectToSettings(context, Globals.POPUP_LAST_SHOW, timeMillis);
    }
}
