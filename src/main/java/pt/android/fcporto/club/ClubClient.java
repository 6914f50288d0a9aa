/*
 * Hands out one shared ClubWebService proxy, which Retrofit builds lazily the first time
 * getInstance is called.
 */
package pt.android.fcporto.club;

import pt.android.fcporto.api.ApiManager;

public class ClubClient {

    private ClubClient() {

    }

    public static ClubWebService getInstance() {
        return ClubWebServiceHolder.INSTANCE;
    }

    private static class ClubWebServiceHolder {
        private static final ClubWebService INSTANCE = ApiManager.getRetrofit().create
                (ClubWebService.class);
    }

}
