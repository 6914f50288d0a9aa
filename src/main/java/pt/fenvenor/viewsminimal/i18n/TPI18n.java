/*
 * Serves translated strings from a dictionary delivered by a shared fetch task, and falls back to
 * the app's own resource strings when no translation exists. Callers create the one instance
 * through getInstance and pass validated settings to setConfigSettings. fetch then gives the fetch
 * task its callback, expiration and settings, and returns a task that completes from that
 * callback. attachApplication registers for activity lifecycle events, and the fetch task is only
 * started when the launcher activity is created, so fetch must run before that. Every lookup
 * overload returns the default text when the map is null, empty or lacks the key.
 */
package pt.fenvenor.viewsminimal.i18n;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pt.fenvenor.viewsminimal.R;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nResultCallback;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nResult;
import pt.fenvenor.viewsminimal.i18n.tasks.TPI18nTask;
import pt.fenvenor.viewsminimal.i18n.tasks.TPI18nTaskCompletionSource;
import pt.fenvenor.viewsminimal.i18n.tasks.TPI18nTaskFetch;

public class TPI18n implements Application.ActivityLifecycleCallbacks {
    /**
     * Current key-to-translation dictionary. It stays null until a callback delivers one, and
     * either callback in fetch replaces it as a whole.
     */
    private HashMap<String, String> mMap;
    /**
     * Timestamp and status code of the last successful result. Both stay 0 until a fetch succeeds,
     * failures leave them unchanged, and getInfo reports them.
     */
    private long mLastTimestamp = 0;
    private int mLastStatus = 0;
    /**
     * Set by fetch; onActivityCreated starts a fetch only once this is non-null.
     */
    private TPI18nTaskFetch mFetchTask;
    private final Context mContext;
    private TPI18nSettings mSettings;
    @NonNull
    private final ReadWriteLock readWriteLock;
    /**
     * The single instance, created by getInstance.
     */
    private static TPI18n mInstance;
    /**
     * The package's launcher intent, captured by attachApplication and used to recognise the
     * launcher activity.
     */
    private Intent launchIntent;

    private TPI18n(Context context) {
        this.mContext = context;
        // initialize the concurrent lock mechanism
        readWriteLock = new ReentrantReadWriteLock(true);
    }

    /**
     * Creates the instance lazily on the first call and keeps that call's context; contexts passed
     * in later calls are ignored.
     */
    public static TPI18n getInstance(Context context) {
        if (mInstance == null)
            mInstance = new TPI18n(context);
        return mInstance;
    }

    /**
     * Stores the settings under the write lock, then validates them; validateSettings throws a
     * RuntimeException when the rules it checks are not met.
     */
    public void setConfigSettings(@NonNull TPI18nSettings configSettings) {
        readWriteLock.writeLock().lock();
        try {
            this.mSettings = configSettings;
            validateSettings();
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Copies the last fetch time and status into a new info object. The settings it reports carry
     * only the developer-mode flag, not the server configuration.
     */
    public TPI18nConfigInfo getInfo() {
        TPI18nRemoteConfigInfo result = new TPI18nRemoteConfigInfo();
        readWriteLock.readLock().lock();
        try {
            result.setFetchTimeMillis(mLastTimestamp);
            result.setLastFetchStatus(mLastStatus);
            result.setConfigSettings(new TPI18nSettings.Builder().setDeveloperModeEnabled(mSettings.isDeveloperModeEnabled()).build());
        } finally {
            readWriteLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Prepares the shared fetch task but does not start it: it sets the callback, expiration and
     * current settings. The returned task completes when the callback registered here receives a
     * result, and the fetch itself is started by onActivityCreated.
     */
    @NonNull
    public TPI18nTask<TPI18nResult> fetch(long expiration) {
        if (mContext == null)
            throw new RuntimeException("Context must not be null.");
        final TPI18nTaskCompletionSource<TPI18nResult> completeTask = new TPI18nTaskCompletionSource<>();
        try {
            mFetchTask = TPI18nTaskFetch.getInstance(mContext);
            mFetchTask.setResultCallback(new TPI18nResultCallback<TPI18nResult>() {
                @Override
                public void onResult(long lastTimestamp, HashMap<String, String> map, TPI18nResult result) {
                    // On success, the timestamp, map and status are stored before the task's
                    // result is set, so the new dictionary is already in place when the result
                    // arrives.
                    if (result.getStatus().isSuccess()) {
                        mLastTimestamp = lastTimestamp;
                        mMap = map;
                        mLastStatus = result.getStatus().getStatusCode();
                        completeTask.setResult(result);
                    } else {
                        // On failure, the map, timestamp and status are left unchanged and the
                        // task fails with the status message.
                        Log.e("TPI18n_ERROR", "onResult: " + result.getStatus().getMessage());
                        completeTask.setException(new RuntimeException(result.getStatus().getMessage()));
                    }
                }

                @Override
                public void onDictionaryLoaded(HashMap<String, String> dictionary) {
                    // A delivered dictionary replaces the map without touching the timestamp, the
                    // status or the returned task.
                    mMap = dictionary;
                }
            });
            mFetchTask.setExpiration(expiration);
            mFetchTask.setSettings(mSettings);
        } catch (Exception e) {
        }
        return completeTask.getTask();
    }

    public HashMap<String, String> getMap() {
        return mMap;
    }

    /**
     * Returns the map entry for the key only when the map is non-null, non-empty and contains the
     * key, and otherwise returns the given default. With map {greeting=Olá}, ("Hello", greeting)
     * gives Olá and ("Hello", farewell) gives Hello.
     */
    public String getString(String english, @NonNull String key) {
        return getMap() != null && !getMap().isEmpty() && getMap().containsKey(key) ? getMap().get(key) : english;
    }

    /**
     * Both texts come from resources. An empty key resource returns the English text straight
     * away, without consulting the map.
     */
    public String getString(int englishResId, int keyToTranslateResId) {
        String defaultStr = mContext.getString(englishResId);
        String keyToTranslate = mContext.getString(keyToTranslateResId);
        if (TextUtils.isEmpty(keyToTranslate))
            return defaultStr;
        return getString(defaultStr, keyToTranslate);
    }

    public String getString(int englishResId, @NonNull String keyToTranslate) {
        String defaultStr = mContext.getString(englishResId);
        if (TextUtils.isEmpty(keyToTranslate))
            return defaultStr;
        return getString(defaultStr, keyToTranslate);
    }

    /**
     * The English default is formatted with formatArgs first, and the private overload formats the
     * translated template with the same arguments, so both paths return formatted text.
     */
    public String getString(int englishResId, int keyToTranslateResId, Object... formatArgs) {
        String defaultStr = mContext.getString(englishResId, formatArgs);
        String keyToTranslate = mContext.getString(keyToTranslateResId);
        if (TextUtils.isEmpty(keyToTranslate))
            return defaultStr;
        return getString(defaultStr, keyToTranslate, formatArgs);
    }

    public String getString(int englishResId, String keyToTranslate, Object... formatArgs) {
        String defaultStr = mContext.getString(englishResId, formatArgs);
        if (TextUtils.isEmpty(keyToTranslate))
            return defaultStr;
        return getString(defaultStr, keyToTranslate, formatArgs);
    }

    /**
     * Formats the translated template with the current configuration locale. If String.format
     * throws, for example when the template needs more arguments than formatArgs supplies, the
     * default passed in as english is returned unchanged.
     */
    private String getString(String english, String key, Object... formatArgs) {
        if(getMap() != null && !getMap().isEmpty() && getMap().containsKey(key)) {
            try {
                String preTranslate = getMap().get(key);
                english = String.format(mContext.getResources().getConfiguration().locale, preTranslate, formatArgs);
            } catch (Exception e) {
            }
        }
        return english;
    }

    /**
     * Reads the keys from a string-array resource and delegates to the array overload.
     */
    public String[] getStringArray(int englishResId, @NonNull int keysToTranslateResId) {
        return getStringArray(englishResId, mContext.getResources().getStringArray(keysToTranslateResId));
    }

    public String[] getStringArray(int englishResId, @NonNull String[] keysToTranslate) {
        String[] english = mContext.getResources().getStringArray(englishResId);
        // Defaults and keys are paired by index, so both arrays must be non-empty and the same
        // length. For example, three defaults with two keys throws rather than translating only
        // the first two.
        if (english.length == 0 || keysToTranslate.length == 0 || english.length != keysToTranslate.length)
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        String[] result = new String[english.length];
        for(int i = 0; i < english.length; i++) {
            result[i] = getString( english[i], keysToTranslate[i]);
        }
        return result;
    }

    /**
     * Uses the same index pairing and length rule as the resource overload, but with defaults
     * supplied by the caller.
     */
    public String[] getStringArray(@NonNull String[] english, @NonNull String[] keysToTranslate) {
        if (english.length == 0 || keysToTranslate.length == 0 || english.length != keysToTranslate.length)
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        String[] result = new String[english.length];
        for(int i = 0; i < english.length; i++) {
            result[i] = getString(english[i], keysToTranslate[i]);
        }
        return result;
    }

    /**
     * Plain plural lookup that follows the same rule as getString(String, String).
     */
    private String getQuantityString(String english, @NonNull String key) {
        return getMap() != null && !getMap().isEmpty() && getMap().containsKey(key) ? getMap().get(key) : english;
    }

    /**
     * Both plural resources are resolved for the same quantity, so the lookup key comes from the
     * plural item the current locale's rules pick for that quantity, the same item chosen for the
     * default.
     */
    public String getQuantityString(int englishPluralResId, int keyToTranslatePluralResId, int quantity) {
        String def = mContext.getResources().getQuantityString(englishPluralResId, quantity);
        String keyToTranslate = mContext.getResources().getQuantityString(keyToTranslatePluralResId, quantity);
        if (TextUtils.isEmpty(keyToTranslate))
            return def;
        return getQuantityString(def, keyToTranslate);
    }

    private String getQuantityString(String english, String key, Object... formatArgs) {
        if(getMap() != null && !getMap().isEmpty() && getMap().containsKey(key)) {
            try {
                String preTranslate = getMap().get(key);
                english = String.format(mContext.getResources().getConfiguration().locale, preTranslate, formatArgs);
            } catch (Exception e) {
            }
        }
        return english;
    }

    /**
     * The default is formatted with formatArgs. The key plural is resolved without them, because
     * it only supplies the lookup key.
     */
    public String getQuantityString(int englishResId, int keyToTranslatePluralResId, int quantity, Object... formatArgs) {
        String def = mContext.getResources().getQuantityString(englishResId, quantity, formatArgs);
        String keyToTranslate = mContext.getResources().getQuantityString(keyToTranslatePluralResId, quantity);
        if (TextUtils.isEmpty(keyToTranslate))
            return def;
        return getQuantityString(def, keyToTranslate, formatArgs);
    }

    /**
     * Accepts settings only when they are non-null and either a full-URL override is present or
     * both protocol and host are set. For example, a host with no protocol and no URL throws,
     * while a URL alone passes.
     */
    private boolean validateSettings() {
        if(mSettings == null)
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_settings_not_configured));
        else if(TextUtils.isEmpty(mSettings.getServerConfigurationProtocol()) &&
                TextUtils.isEmpty(mSettings.getServerConfigurationHost()) &&
                TextUtils.isEmpty(mSettings.getOverrideServerConfigurationFullUrl()))
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_settings_invalid_params));
        else if(TextUtils.isEmpty(mSettings.getOverrideServerConfigurationFullUrl()) && (TextUtils.isEmpty(mSettings.getServerConfigurationHost()) || TextUtils.isEmpty(mSettings.getServerConfigurationProtocol())))
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_settings_invalid_params));
        else
            return true;
    }

    /**
     * Captures the launcher intent and registers for lifecycle callbacks. It returns the
     * singleton, which is this same object, since the constructor is only reached through
     * getInstance.
     */
    public TPI18n attachApplication(Application context){
        launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.registerActivityLifecycleCallbacks(this);
        return mInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Starts the fetch when the created activity's class matches the launcher component. That
        // happens on every creation of that activity, recreation included, and requires
        // attachApplication and fetch to have run first.
        if(launchIntent != null
                && mFetchTask != null
                && launchIntent.getComponent().getClassName().equals(activity.getClass().getName())){
            mFetchTask.fetch();
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and have no work to do.
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
