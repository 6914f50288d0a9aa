/*
 * Shows one web page from the url and title intent extras under a toolbar, and toggles a loading
 * view from the web view client's page start and finish callbacks. Subclasses can change the url,
 * the title or how tapped links are handled by overriding the three protected hooks, which
 * onCreate calls before building the screen. Lifecycle calls and back presses are forwarded to the
 * web view.
 */
package pt.android.fcporto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pt.android.fcporto.views.DefaultWebView;

/**
 * Web page screen: a toolbar with the given title over a web view loading the given url, with a
 * progress indicator while a page loads. Back goes back in the page history first.
 */
public class CommonWebView extends SuperActivity {

    public static final String BUNDLE_URL = "common_web_view:url";
    public static final String BUNDLE_TITLE = "common_web_view:title";

    private DefaultWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getUrl();
        // Without a url nothing is built and mWebView stays null, which is why the lifecycle and
        // back methods check it.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_common_web_view);
        Toolbar toolbar = findViewById(R.id.web_view_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String title = getPageTitle();
        // A missing title extra leaves the toolbar title empty instead of falling back to another
        // text.
        setTitle(title != null ? title : "");

        View loading = findViewById(R.id.web_view_loading);
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
                // Returning false lets the web view load the link itself; the base hook always
                // returns false, so links open in place unless a subclass handles them.
                return onLinkClicked(linkUrl);
            }
        });
        mWebView.loadUrl(url);
    }

    protected String getUrl() {
        return getIntent().getStringExtra(BUNDLE_URL);
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra(BUNDLE_TITLE);
    }

    /**
     * @return true when the link was handled here instead of being loaded in the web view
     */
    protected boolean onLinkClicked(String url) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen at once, unlike back, which first walks the page history.
        finish();
        return true;
    }
}
