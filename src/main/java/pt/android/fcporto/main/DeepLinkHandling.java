/*
 * Contract for fragments that act on deep link URIs, told whether the link came through a new
 * intent.
 */
package pt.android.fcporto.main;

import android.net.Uri;

public interface DeepLinkHandling {
    void handleDeepLinkData(Uri data, boolean fromNewIntent);
}
