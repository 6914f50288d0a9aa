// Stand-in for the Cast companion library's cast event callbacks (never called: no device).
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Just these callbacks; the library's interface has many more, e.g. for volume.
 */
public interface VideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onDisconnected();

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onCastAvailabilityChanged(boolean castPresent);

    void onFailed(int resourceId, int statusCode);

    void onMediaQueueOperationResult(int operationId, int statusCode);
}
