/*
 * Stores the feed filter selection in app settings as a bracketed, comma-separated id string such
 * as "[1,3,7]". It reads the selection back either as an int array or as the bare "1,3,7" form.
 * When nothing is saved yet, getRawSavedFilterChoices seeds the setting from the bundled
 * activityfilters raw resource with every filter included. A second settings key holds a flag,
 * which saveFilterChoicesDownloaded writes and areFilterChoicesDownloaded checks.
 */
package pt.android.fcporto.feed;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedType;
import pt.fenvenor.utils.TPSettingsUtils;

class FeedUtils {

    /**
     * new_filters is sorted in place by ascending id, so the same selection always produces the
     * same string. For example, ids 7, 1 and 3 with 1 and 7 selected give "[1,7]". Returns true
     * only if a non-empty value was saved before and differs from the new one.
     */
    static boolean setSavedFilterChoices(List<FeedType> new_filters, boolean saveAllItems) {
        Collections.sort(new_filters, (feedType, otherFeedType) -> feedType.getId() - otherFeedType.getId());

        StringBuilder builder = new StringBuilder();
        String filtersList;

        for (FeedType type : new_filters) {
            if (saveAllItems || type.isSelected()) {
                builder.append(type.getId()).append(",");
            }
        }

        String ret = builder.toString();
        // The trailing comma is dropped; an empty selection becomes "[]".
        if (!TextUtils.isEmpty(ret)) {
            ret = ret.substring(0, ret.length() - 1);
        }
        filtersList = TextUtils.concat("[", ret, "]").toString();

        // The comparison happens before the save, because the save overwrites the previous value.
        boolean hasDiff = checkSelectedFilters(filtersList);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:feed_filter_selected", filtersList);
        return hasDiff;
    }

    private static boolean checkSelectedFilters(String filtersList) {
        String savedFiltersList = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:feed_filter_selected", String.class);

        if (TextUtils.isEmpty(savedFiltersList)) return false;
        return !savedFiltersList.equals(filtersList);
    }

    /**
     * @return The list of items that the user selected previously - or null if no filter
     * was saved
     */
    static int[] getSavedFilterChoices() {
        String saved = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:feed_filter_selected", String.class);
        Log.d("FeedUtils", "Save filters from file = " + saved);
        // "[]" is an empty selection and yields null, the same as when nothing has been saved.
        if (TextUtils.isEmpty(saved) || saved.equals("[]")) return null;

        // The brackets are stripped here. A part that is not an integer makes parseInt throw
        // NumberFormatException.
        saved = saved.substring(1, saved.length() - 1);
        String[] split = saved.split(",");
        int[] returnArray = new int[split.length];

        for (int i = 0; i < split.length; i++) {
            returnArray[i] = Integer.parseInt(split[i]);
        }

        return returnArray;
    }

    static String getRawSavedFilterChoices() {
        String saved = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:feed_filter_selected", String.class);
        if (TextUtils.isEmpty(saved)) {
            // Seeds the setting with every default filter, then reads it back.
            setSavedFilterChoices(readDefaultAppActivityFilters(), true);
            saved = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:feed_filter_selected", String.class);
        }
        saved = (TextUtils.isEmpty(saved)) ? "" : saved;
        // Returns "" when nothing could be saved.
        return saved.replace("[", "").replace("]", "");
    }

    static boolean areFilterChoicesDownloaded() {
        String downloaded = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(),
                "preferences_v2:feed_filter_default_from_app", String.class);
        return !TextUtils.isEmpty(downloaded);
    }

    static void saveFilterChoicesDownloaded() {
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(),
                "preferences_v2:feed_filter_default_from_app", "true");
    }

    /**
     * Returns null if the raw resource cannot be read or parsed; any exception is logged rather
     * than thrown.
     */
    private static List<FeedType> readDefaultAppActivityFilters() {
        List<FeedType> defaultFilters = null;

        try {
            InputStream is = ContextProvider.getAppContext().getResources().openRawResource(R.raw.activityfilters);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            is.close();

            String jsonString = writer.toString();
            // The anonymous TypeToken captures the full generic type, so Gson builds FeedType
            // objects inside BaseModel's data.
            Type myType = new TypeToken<BaseModel<List<FeedType>>>() {}.getType();
            Gson gson = new Gson();
            BaseModel<List<FeedType>> normalData = gson.fromJson(jsonString, myType);
            if (normalData != null) {
                defaultFilters = normalData.getData();
            }
        } catch (Exception e) {
            Log.e(Globals.TAG_ERROR, "readDefaultAppActivityFilters: " + e.getMessage());
        }

        return defaultFilters;
    }

}
