/*
 * Hands out one shared FeedWebService built from the Retrofit instance that ApiManager supplies.
 */
package pt.android.fcporto.feed;

import pt.android.fcporto.api.ApiManager;

public class FeedClient {

    private FeedClient() {
        // private constructor
    }

    public static FeedWebService getInstance() {
        return FeedWebServiceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so the service is
     * created once and lazily.
     */
    private static class FeedWebServiceHolder {
        private static final FeedWebService INSTANCE = ApiManager.getRetrofit().create(FeedWebService.class);
    }
}
