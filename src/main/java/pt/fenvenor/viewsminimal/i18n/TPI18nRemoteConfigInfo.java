package pt.fenvenor.viewsminimal.i18n;

/**
 * The information for a {@link TPI18n} instance, including information about the last
 * fetch performed, and the current {@link TPI18nSettings} specified for the instance.
 *
 */
public class TPI18nRemoteConfigInfo implements TPI18nConfigInfo {

    /**
     * Filled from TPI18n under its read lock. After that it is a detached snapshot that later
     * fetches do not update.
     */
    private long mFetchTimeMillis;
    private int mLastFetchStatus;
    /**
     * Holds only the developer-mode flag; server fields are left unset by TPI18n.getInfo.
     */
    private TPI18nSettings mSettings;

    @Override
    public long getFetchTimeMillis() {
        return mFetchTimeMillis;
    }

    public void setFetchTimeMillis(long fetchTime){
        this.mFetchTimeMillis = fetchTime;
    }

    @Override
    public int getLastFetchStatus() {
        return mLastFetchStatus;
    }

    @Override
    public TPI18nSettings getConfigSettings() {
        return mSettings;
    }

    public void setLastFetchStatus(int lastFetchStatus){
        this.mLastFetchStatus = lastFetchStatus;
    }

    public void setConfigSettings(TPI18nSettings configSettings){
        this.mSettings = configSettings;
    }

}
