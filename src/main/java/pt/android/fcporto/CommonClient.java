/*
 * Builds one shared CommonWebService from ApiManager's Retrofit instance the first time
 * getInstance is called, using a lazy holder class.
 */
package pt.android.fcporto;

import pt.android.fcporto.api.ApiManager;

public class CommonClient {

    private CommonClient() {

    }

    public static CommonWebService getInstance() {
        return CommonWebServiceHolder.INSTANCE;
    }

    private static class CommonWebServiceHolder {
        private static final CommonWebService INSTANCE = ApiManager.getRetrofit().create(CommonWebService.class);
    }

}
