/*
 * Keeps a static application Context; create must run before any getAppContext call, which
 * otherwise throws NullPointerException.
 */
package pt.android.fcporto;

import android.content.Context;

public class ContextProvider {

    private static Context mAppContext;


    public static void create(Context context) {
        mAppContext = context;
    }

    public static Context getAppContext() {
        if (mAppContext == null) {
            throw new NullPointerException("App context is null!!! Create that on application");
        }
        return mAppContext;
    }

}
