/*
 * Delivers an i18n dictionary to a listener, first from local storage and then, when downloading
 * is on, from a server. run reports a non-empty saved dictionary through dictionaryLoaded. It then
 * either hands that local copy to fetchComplete, or builds a URL, fetches JSON over HTTP, parses
 * data.localized into a map, saves it and hands the fresh dictionary to fetchComplete. The
 * constructors choose between a full custom URL, a URL built from parts with default or custom
 * queries, and local-only loading. Errors also end in fetchComplete, with the saved dictionary or
 * null.
 */
package pt.fenvenor.viewsminimal.i18n.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pt.fenvenor.viewsminimal.i18n.globals.TPI18nGlobals;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nDictionary;
import pt.fenvenor.viewsminimal.i18n.utils.TPI18nUtils;

public class TPI18nDownloadTask implements Runnable {

    private Context mContext;
    /**
     * When false, run skips the network and only reports the saved dictionary.
     */
    private boolean mDownload;
    private TPI18nDownloadTaskListener mListener;
    private String mServerDictionaryUrl;

    private String mScheme;
    private String mAuthority;
    private String mApiVersion;

    /**
     * Extra query parameters. When this is null, the six default parameters are appended instead.
     */
    private Map<String, String> mCustomQueries = null;

    public interface TPI18nDownloadTaskListener {
        public void dictionaryLoaded(final TPI18nDictionary dictionary);
        public void fetchComplete(final TPI18nDictionary dictionary);
    }

    public TPI18nDownloadTask(Context ctx, String scheme, String authority, String apiVersion, Map<String, String> customQueries, TPI18nDownloadTaskListener aListener) {
        this.mContext = ctx;
        this.mDownload = true;
        this.mScheme = scheme;
        this.mAuthority = authority;
        this.mApiVersion = apiVersion;
        this.mListener = aListener;
        this.mCustomQueries = customQueries;
    }

    public TPI18nDownloadTask(Context ctx, String scheme, String authority, String apiVersion, TPI18nDownloadTaskListener aListener) {
        this.mContext = ctx;
        this.mDownload = true;
        this.mScheme = scheme;
        this.mAuthority = authority;
        this.mApiVersion = apiVersion;
        this.mListener = aListener;
    }

    /**
     * A non-empty customUrl is used as given, and scheme, authority and API version stay unset.
     */
    public TPI18nDownloadTask(Context ctx, String customUrl, TPI18nDownloadTaskListener aListener) {
        this.mContext = ctx;
        this.mDownload = true;
        this.mServerDictionaryUrl = customUrl;
        this.mListener = aListener;
    }

    /**
     * Local-only mode: run reports the saved dictionary without any network request.
     */
    public TPI18nDownloadTask(Context ctx, TPI18nDownloadTaskListener aListener) {
        this.mContext = ctx;
        this.mDownload = false;
        this.mListener = aListener;
    }

    @Override
    public void run() {
        try {
            Log.i(TPI18nGlobals.TAG, "TPI18nDownloadTask start");


            // Load first local data if available and notify the main activity
            TPI18nDictionary dic = TPI18nUtils.loadDictionary(mContext);
            // Only a non-empty saved map is announced early; a missing or empty one is skipped
            // here.
            if (dic != null && dic.getMap() != null && !dic.getMap().isEmpty()) {
                mListener.dictionaryLoaded(dic);
            }

            // Should we download a new dictionary?
            if (!mDownload) {
                // The local copy is passed on unchecked, so here it can be null or hold an empty
                // map, unlike in the check above.
                mListener.fetchComplete(dic);
            } else {
                // Try to load the global file
                String url = "";

                if(TextUtils.isEmpty(mServerDictionaryUrl)) {
                    // The app's version code feeds bundle_version. A failed package lookup throws
                    // and lands in the catch below.
                    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    int versionCode = pInfo.versionCode;

                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme(mScheme);
                    builder.authority(mAuthority);
                    if(!TextUtils.isEmpty(mApiVersion)) {
                        builder.appendPath(mApiVersion);
                    }
                    // The path is the optional API version followed by settings: version v1 gives
                    // /v1/settings, and an empty version gives /settings.
                    builder.appendPath("settings");

                    if (mCustomQueries != null) {
                        appendCustomQueries(versionCode, builder);
                    } else {
                        builder.appendQueryParameter("locale", Locale.getDefault().getLanguage());
                        builder.appendQueryParameter("bundle_identifier", mContext.getPackageName());
                        builder.appendQueryParameter("bundle_version", String.valueOf(versionCode));
                        builder.appendQueryParameter("platform", TPI18nGlobals.TPI18N_PLATFORM);
                        builder.appendQueryParameter("model", TPI18nUtils.getDeviceName());
                        builder.appendQueryParameter("os_version", TPI18nUtils.getDeviceAPINumber());
                    }

                    url = builder.build().toString();
                } else {
                    url = mServerDictionaryUrl;
                }

                Log.d(TPI18nGlobals.TAG, "Download URL: " + url);

                // Any network or JSON error thrown here skips the save and goes to the fallback in
                // the catch.
                HashMap<String, String> data = downloadKeys(url);

                TPI18nDictionary dictionary = new TPI18nDictionary();
                dictionary.setMap(data);

                // The dictionary is saved before the listener hears of it, so a later local load
                // sees it with its new timestamp.
                TPI18nUtils.saveDictionary(mContext, dictionary);
                mListener.fetchComplete(dictionary);
            }
        } catch(Throwable e) {
            Log.e(TPI18nGlobals.TAG, "Error in DownloadTask", e);

            // Fall back to the locally saved dictionary, if any
            TPI18nDictionary dictionary = TPI18nUtils.loadDictionary(mContext);

            // Notify the main activity (it will be loaded with resources)
            if (dictionary != null && dictionary.getMap() != null && !dictionary.getMap().isEmpty()) {
                // The listener gets the saved dictionary if it has entries, otherwise null.
                // dictionaryLoaded may already have delivered the same data above.
                mListener.fetchComplete(dictionary);
            } else {
                mListener.fetchComplete(null);
            }
        }
    }

    /**
     * Custom entries with an empty key or value are dropped, and each default is added only when
     * its key is absent. Example: {"locale": "", "theme": "dark"} sends theme=dark and the five
     * other defaults but no locale. The empty locale is skipped, yet it still counts as present.
     */
    private void appendCustomQueries(final int versionCode, Uri.Builder aBuilder) {
        // first add the queries given externally
        for(Map.Entry<String, String> entry : mCustomQueries.entrySet()) {
            if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                // empty entries are to be ignored
                continue;
            }

            aBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // then add in any queries are missing (based on the minimal parameters set)
        if(!mCustomQueries.containsKey("locale")) {
            aBuilder.appendQueryParameter("locale", Locale.getDefault().getLanguage());
        }
        if(!mCustomQueries.containsKey("bundle_identifier")) {
            aBuilder.appendQueryParameter("bundle_identifier", mContext.getPackageName());
        }
        if(!mCustomQueries.containsKey("bundle_version")) {
            aBuilder.appendQueryParameter("bundle_version", String.valueOf(versionCode));
        }
        if(!mCustomQueries.containsKey("platform")) {
            aBuilder.appendQueryParameter("platform", TPI18nGlobals.TPI18N_PLATFORM);
        }
        if(!mCustomQueries.containsKey("model")) {
            aBuilder.appendQueryParameter("model", TPI18nUtils.getDeviceName());
        }
        if(!mCustomQueries.containsKey("os_version")) {
            aBuilder.appendQueryParameter("os_version", TPI18nUtils.getDeviceAPINumber());
        }
    }

    private HashMap<String, String> downloadKeys(String url) throws Exception {

        // A new client is built for each download, and execute runs the request synchronously on
        // the current thread.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("cache-control", "no-cache")
                .get()
                .build();

        Response response = client.newCall(request).execute();

        // The body is read as a string whatever the HTTP status. parseKeys throws if the body
        // lacks the expected JSON shape.
        return parseKeys(response.body().string());
    }

    /**
     * Parse the string response. The keys are read from the following structure:
     *
     * "data" {
     *      "localized": {
     *          "key1": "value1",
     *          "key2": "value2",
     *          ...
     *      }
     * }
     * @param response
     * @return
     */
    private HashMap<String, String> parseKeys(String response) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();

        JSONObject object = new JSONObject(response);
        JSONObject dataObj = object.getJSONObject("data");
        JSONObject localizedObj = dataObj.getJSONObject("localized");

        // Example: {"data":{"localized":{"hello":"Hi"}}} yields the single entry hello -> Hi. A
        // missing data or localized object throws JSONException.
        Iterator<?> keys = localizedObj.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            String value = localizedObj.getString(key);

            map.put(key, value);
        }

        return map;
    }
}
