// Stand-in for Google App Indexing's API: ending a user action reports nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Here end returns void, while App Indexing's end gives back a PendingResult.
 */
public interface AppIndexApi {

    void end(GoogleApiClient client, Action action);
}
