/*
 * Holds the server settings that TPI18n validates and passes to its fetch task: either a scheme
 * and host (optionally with an API version) or a full-URL override, plus optional query pairs and
 * a developer-mode flag. Instances come only from the nested Builder, whose build copies the
 * builder's current fields into a new object. The getters turn empty strings into null, so callers
 * test a single absent state.
 */
package pt.fenvenor.viewsminimal.i18n;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class TPI18nSettings {

    private final boolean isDeveloperModeEnabled;

    /**
     * The builder class to create a new instance of Settings.
     */
    public static class Builder {

        /**
         * Developer mode defaults to off; the other fields stay null until their setters run.
         */
        private boolean isDeveloperModeEnabled = false;
        private TPI18nSettings.SERVER_SCHEME protocol;
        private String host;
        private String apiVersion;
        private String dictionaryUrl;
        /**
         * Stays null unless overrideServerConfigurationQueries is called, and
         * isCustomQueriesEnabled reports exactly that.
         */
        private Map<String, String> customQueries = null;

        public Builder() {
        }


        @NonNull
        public TPI18nSettings.Builder setDeveloperModeEnabled(boolean enabled) {
            this.isDeveloperModeEnabled = enabled;
            return this;
        }

        /**
         * This overload leaves any API version set earlier in place.
         */
        @NonNull
        public TPI18nSettings.Builder setServerConfiguration(@NonNull TPI18nSettings.SERVER_SCHEME protocol, @NonNull String host) {
            this.protocol = protocol;
            this.host = host;
            return this;
        }

        @NonNull
        public TPI18nSettings.Builder setServerConfiguration(@NonNull TPI18nSettings.SERVER_SCHEME protocol, @NonNull String host, String apiVersion) {
            this.protocol = protocol;
            this.host = host;
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * A full URL lets TPI18n's validation pass without a protocol or host.
         */
        @NonNull
        public TPI18nSettings.Builder overrideServerConfigurationFullUrl(@NonNull String url) {
            this.dictionaryUrl = url;
            return this;
        }

        /**
         * Each call starts a new map and discards earlier pairs. Pairs with an empty name or value
         * are skipped, so (lang, pt) and (v, empty) give {lang=pt}. Even zero pairs leave a
         * non-null empty map, which counts as enabled.
         */
        @NonNull
        public TPI18nSettings.Builder overrideServerConfigurationQueries(@NonNull Pair<String, String>... queries) {
            customQueries = new HashMap<>();
            for(Pair<String, String> query : queries) {
                if(!TextUtils.isEmpty(query.first) && !TextUtils.isEmpty(query.second))
                    customQueries.put(query.first, query.second);
            }
            return this;
        }

        @NonNull
        public TPI18nSettings build() {
            // Each call builds a new instance from the current builder values, and the query map
            // is shared by reference with the builder.
            return new TPI18nSettings(this);
        }
    }

    private Map<String, String> customQueries = null;

    private TPI18nSettings.SERVER_SCHEME protocol;
    private String host;
    private String apiVersion;
    private String dictionaryUrl;

    private TPI18nSettings(TPI18nSettings.Builder builder) {
        this.isDeveloperModeEnabled = builder.isDeveloperModeEnabled;
        this.protocol = builder.protocol;
        this.host = builder.host;
        this.apiVersion = builder.apiVersion;
        this.dictionaryUrl = builder.dictionaryUrl;
        this.customQueries = builder.customQueries;
    }

    public boolean isDeveloperModeEnabled() {
        return isDeveloperModeEnabled;
    }

    @Nullable
    public String getServerConfigurationProtocol() {
        // Returns the scheme's lowercase text, so HTTPS gives https.
        return protocol != null ? protocol.toString() : null;
    }

    @Nullable
    public String getServerConfigurationHost() {
        // An empty host is reported as null, like the other nullable getters.
        return TextUtils.isEmpty(host) ? null : host;
    }

    @Nullable
    public String getServerConfigurationApiVersion() {
        return TextUtils.isEmpty(apiVersion) ? null : apiVersion;
    }

    @Nullable
    public String getOverrideServerConfigurationFullUrl() {
        return TextUtils.isEmpty(dictionaryUrl) ? null : dictionaryUrl;
    }

    public boolean isCustomQueriesEnabled() {
        return customQueries != null;
    }

    @Nullable
    public Map<String, String> getOverrideServerConfigurationsCustomQueries() {
        return customQueries;
    }

    /**
     * The allowed URL schemes. toString returns the scheme text that
     * getServerConfigurationProtocol exposes.
     */
    public enum SERVER_SCHEME {
       HTTP("http"), HTTPS("https");
       private String stringValue;

        SERVER_SCHEME(String stringValue) {
            this.stringValue = stringValue;
        }

        @NonNull
        @Override
        public String toString() {
            return stringValue;
        }
    }
}
