/*
 * Hands out one StoreWebService built from the shared Retrofit client.
 */
package pt.android.fcporto.store;

import pt.android.fcporto.api.ApiManager;

public class StoreClient {

    private StoreClient() {
    }

    public static StoreWebService getInstance() {
        return StoreWebServiceHolder.INSTANCE;
    }

    /**
     * Created on the first getInstance call; class initialization runs once, so every caller gets
     * the same service.
     */
    private static class StoreWebServiceHolder {

        private static final StoreWebService INSTANCE = ApiManager.getRetrofit().create(StoreWebService.class);
    }
}
