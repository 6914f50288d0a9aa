/*
 * Creates one AuthWebService proxy from the shared Retrofit instance on the first getInstance
 * call, and returns that same proxy afterwards.
 */
package pt.android.fcporto.auth;

import pt.android.fcporto.api.ApiManager;

public class AuthClient {

    private AuthClient() { }

    private static class AuthWebServiceHolder {
        private static final AuthWebService INSTANCE = ApiManager.getRetrofit()
                .create(AuthWebService.class);
    }

    public static AuthWebService getInstance() {
        return AuthWebServiceHolder.INSTANCE;
    }

}
