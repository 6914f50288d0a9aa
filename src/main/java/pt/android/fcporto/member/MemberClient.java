/*
 * Hands out one shared MemberWebService built from ApiManager's Retrofit instance.
 */
package pt.android.fcporto.member;

import pt.android.fcporto.api.ApiManager;

public class MemberClient {
    private MemberClient() {
    }

    public static MemberWebService getInstance() {
        return MemberWebServiceHolder.INSTANCE;
    }

    /**
     * The holder is initialised on the first getInstance call, so creation waits until then.
     */
    private static class MemberWebServiceHolder {
        private static final MemberWebService INSTANCE = ApiManager.getRetrofit().create(MemberWebService.class);
    }
}
