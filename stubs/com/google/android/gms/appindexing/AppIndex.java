// Stand-in for Google App Indexing (an outside service). API can be added to a GoogleApiClient:
// its client never reaches a service and stays unconnected. AppIndexApi reports nothing.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

/**
 * Exposes an API entry and an AppIndexApi whose start and end are void and do nothing, unlike the
 * library's, which return a PendingResult.
 */
public final class AppIndex {

    private static final Api.ClientKey<Api.Client> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    // Every method of this client does nothing and answers false, 0 or null.
                    return (Api.Client) Proxy.newProxyInstance(AppIndex.class.getClassLoader(),
                            new Class<?>[]{Api.Client.class}, (proxy, method, args) ->
                                    method.getReturnType() == boolean.class ? Boolean.FALSE
                                            : method.getReturnType() == int.class ? 0 : null);
                }
            }, CLIENT_KEY);

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
        }
    };

    private AppIndex() {
    }
}
