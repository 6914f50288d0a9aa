package pt.android.fcporto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the settings the app's web pages need: JavaScript and DOM storage on.
 */
public class DefaultWebView extends WebView {

    public DefaultWebView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor chains here, so views built in code and inflated ones get the
     * same settings.
     */
    public DefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
