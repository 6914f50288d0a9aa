package pt.android.fcporto.utils;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens web links in a Custom Tab (or the browser when no Custom Tabs provider is installed).
 */
public class CustomTabsUtils {

    public static void launchUrl(Context context, String url) {
        // setShowTitle shows the page title in the toolbar above the address.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
