// Stand-in for the Cast companion library's "not connected to a Cast device" error.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
}
