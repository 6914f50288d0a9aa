// Stand-in for Google App Indexing's API: starting or ending a user action reports nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Library versions return PendingResult<Status>.
 */
public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
