/*
 * Gives every caller one shared SettingsWebService built from the app's Retrofit instance; the
 * holder class is only initialised on the first getInstance call, which creates the service lazily
 * and once.
 */
package pt.android.fcporto.settings;

import pt.android.fcporto.api.ApiManager;

public class SettingsClient {

        private SettingsClient() {
        }

        public static SettingsWebService getInstance() {
            return pt.android.fcporto.settings.SettingsClient.SettingsWebServiceHolder.INSTANCE;
        }

        private static class SettingsWebServiceHolder {
            private static final SettingsWebService INSTANCE = ApiManager.getRetrofit().create(SettingsWebService.class);

        }
}
