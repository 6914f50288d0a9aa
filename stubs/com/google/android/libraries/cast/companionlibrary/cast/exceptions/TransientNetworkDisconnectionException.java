// Stand-in for the Cast companion library's "connection to the Cast device briefly lost" error.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
