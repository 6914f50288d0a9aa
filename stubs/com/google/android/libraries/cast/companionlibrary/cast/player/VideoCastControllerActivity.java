// Stand-in for the Cast companion library's remote-playback controller screen. The manifest
// declares it; it is never started, since no Cast device is ever connected.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.app.Activity;

public class VideoCastControllerActivity extends Activity {
}
