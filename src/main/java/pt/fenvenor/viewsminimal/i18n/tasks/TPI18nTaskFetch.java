/*
 * Drives one fetch of the i18n dictionary and reports it to a TPI18nResultCallback. fetch starts a
 * fresh download thread and enqueues a download task when the saved dictionary is missing or older
 * than the expiration, otherwise a local-only task. The task calls back here: dictionaryLoaded
 * forwards an early local map, and fetchComplete turns the final dictionary into a status-1 result
 * or a status-2 error. handleDownloadThreadUpdate stops the thread once all queued tasks have
 * finished. The callback and settings must be set before fetch.
 */
package pt.fenvenor.viewsminimal.i18n.tasks;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import pt.fenvenor.viewsminimal.R;
import pt.fenvenor.viewsminimal.i18n.TPI18nSettings;
import pt.fenvenor.viewsminimal.i18n.globals.TPI18nGlobals;
import pt.fenvenor.viewsminimal.i18n.interfaces.TPI18nResultCallback;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nDictionary;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nPendingIntent;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nResult;
import pt.fenvenor.viewsminimal.i18n.models.TPI18nStatus;
import pt.fenvenor.viewsminimal.i18n.utils.TPI18nUtils;

public class TPI18nTaskFetch extends TPI18nPendingIntent<TPI18nResult>
        implements TPI18nDownloadThread.TPI18nDownloadThreadListener, TPI18nDownloadTask.TPI18nDownloadTaskListener {

    private Context mContext;

    private TPI18nSettings mSettings;

    private boolean isCanceled = false;
    private TPI18nResultCallback<? super TPI18nResult> mResultCallback;
    /**
     * Cache lifetime in seconds. The default of 0 makes any dictionary created at least a
     * millisecond earlier count as expired.
     */
    private long mCacheExpiration = 0;

    private TPI18nDownloadThread downloadThread;
    private Handler mHandlerDownload;


    /**
     * Each call returns a new, independent instance.
     */
    public static TPI18nTaskFetch getInstance(final Context ctx) {
        return new TPI18nTaskFetch(ctx);
    }

    /**
     * @param expirationSeconds
     */
    public void setExpiration(long expirationSeconds) {
        mCacheExpiration = expirationSeconds;
    }

    /**
     *
     * @param settings
     */
    public void setSettings(TPI18nSettings settings) {
        mSettings = settings;
    }

    public TPI18nTaskFetch(final Context ctx) {
        mContext = ctx;
        mCacheExpiration = 0;
    }

    public void fetch() {
        isCanceled = false;

        // Start the thread that runs the download tasks
        downloadThread = new TPI18nDownloadThread(this);
        downloadThread.start();

        // Handler() binds to the calling thread's Looper, so fetch must run on a thread that has
        // one; the update checks are posted back there.
        mHandlerDownload = new Handler();

        if (isDictionaryExpired(mCacheExpiration)) {
            Log.i(TPI18nGlobals.TAG, "Start Updating...");
            downloadDictionary();
        } else {
            loadDictionary();
        }
    }

    @Override
    public void cancel() {
        //TODO: implement canceling
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public void setResultCallback(TPI18nResultCallback<? super TPI18nResult> callback) {
        mResultCallback = callback;
    }

    private boolean isDictionaryExpired(long expirationSeconds) {
        TPI18nDictionary dic = TPI18nUtils.loadDictionary(mContext);
        if (dic == null)
            return true;

        // Expired when the saved dictionary is older than the expiration time
        final long currentTime = System.currentTimeMillis();
        final long timestamp = dic.getLastTimestamp();

        // Example: with 3600 seconds, a dictionary created 3,600,001 ms ago is expired, while one
        // exactly 3,600,000 ms old is not.
        return (currentTime - timestamp > TimeUnit.SECONDS.toMillis(expirationSeconds));
    }

    private void downloadDictionary() {
        // With null settings nothing is enqueued, so no result reaches the callback.
        if (mSettings != null) {
            // A full override URL takes precedence, and custom queries are used only when they are
            // enabled.
            if (!TextUtils.isEmpty(mSettings.getOverrideServerConfigurationFullUrl())) {
                downloadThread.enqueue(new TPI18nDownloadTask(mContext, mSettings.getOverrideServerConfigurationFullUrl(), this));
            } else if(mSettings.isCustomQueriesEnabled()) {
                downloadThread.enqueue(new TPI18nDownloadTask(mContext,
                        mSettings.getServerConfigurationProtocol(),
                        mSettings.getServerConfigurationHost(),
                        mSettings.getServerConfigurationApiVersion(),
                        mSettings.getOverrideServerConfigurationsCustomQueries(),
                        this));
            } else {
                downloadThread.enqueue(new TPI18nDownloadTask(mContext,
                        mSettings.getServerConfigurationProtocol(),
                        mSettings.getServerConfigurationHost(),
                        mSettings.getServerConfigurationApiVersion(),
                        this));
            }

        }
    }

    private void loadDictionary() {
        // Local-only task: the saved dictionary goes to fetchComplete without any network request.
        downloadThread.enqueue(new TPI18nDownloadTask(mContext, this));
    }

    @Override
    public void handleDownloadThreadUpdate() {
        // This is called on the download thread; posting moves the count check to the thread that
        // ran fetch.
        mHandlerDownload.post(new Runnable() {
            @Override
            public void run() {
                // Equal counts mean no task is pending, so the loop is told to quit.
                if (downloadThread.getTotalQueued() == downloadThread.getTotalCompleted()) {
                    downloadThread.requestStop();
                }
            }
        });
    }

    @Override
    public void fetchComplete(TPI18nDictionary dictionary) {
        // The callback runs on the download thread, not on the thread that called fetch.
        if (dictionary != null) {
            mResultCallback.onResult(
                    dictionary.getLastTimestamp(),
                    dictionary.getMap(),
                    new TPI18nResult(
                            new TPI18nStatus(
                                    true,
                                    1,
                                    null)));
        } else {
            // Null means no usable dictionary was found. The callback gets timestamp 0, a null map
            // and an error status carrying a string-resource message.
            mResultCallback.onResult(
                    0,
                    null,
                    new TPI18nResult(
                            new TPI18nStatus(
                                    false,
                                    2,
                                    mContext.getString(R.string.tpi18n_error_load_dictionariy))));
        }
    }

    @Override
    public void dictionaryLoaded(final TPI18nDictionary dictionary) {
        // The task calls this only with a saved map that has entries.
        mResultCallback.onDictionaryLoaded(dictionary.getMap());
    }
}
