/*
 * Gives lazy access to a single Retrofit implementation of GameAreaWebService, which the holder
 * class creates on the first getInstance call through JVM class initialization.
 */
package pt.android.fcporto.gamearea;

import pt.android.fcporto.api.ApiManager;

public class GameAreaClient {

    private GameAreaClient() {
    }

    public static GameAreaWebService getInstance() {
        return GameAreaWebServiceHolder.INSTANCE;
    }

    private static class GameAreaWebServiceHolder {
        private static final GameAreaWebService INSTANCE =
                ApiManager.getRetrofit().create(GameAreaWebService.class);
    }
}
