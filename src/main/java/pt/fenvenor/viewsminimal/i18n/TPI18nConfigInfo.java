package pt.fenvenor.viewsminimal.i18n;

/**
 * The information for a {@link TPI18n} instance, including information about the last
 * fetch performed, and the current {@link TPI18nSettings} specified for the instance.
 */
public interface TPI18nConfigInfo {

    /**
     * Returns the time of the last fetch attempt.
     *
     * @return the time of the last fetch attempt.
     */
    long getFetchTimeMillis();

    /**
     * Returns the status of the last fetch
     *
     * @return the status of the last fetch
     */
    int getLastFetchStatus();

    /**
     * Returns the {@link TPI18nSettings} for a {@link TPI18n} instance.
     *
     * @return the {@link TPI18nSettings} for a {@link TPI18n} instance.
     */
    TPI18nSettings getConfigSettings();
}
