package pt.fenvenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state checks.
 */
public class TPNetworkUtils {

    /**
     * @return true when the device has a connected network; when it has none and showToast is
     * set, the message is shown in a toast
     */
    public static boolean checkInternetConnectionToast(Context context, boolean showToast, String message) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device counts as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A network that exists but is still connecting counts as not connected.
        boolean connected = networkInfo != null && networkInfo.isConnected();

        if (!connected && showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
