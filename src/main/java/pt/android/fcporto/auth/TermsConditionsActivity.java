package pt.android.fcporto.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.views.DefaultWebView;
import pt.fenvenor.utils.TPNetworkUtils;

/**
 * Shows the terms page and returns RESULT_OK with TERMS_RESULT set to true or false. Back is
 * blocked, so the caller always receives a choice.
 */
public class TermsConditionsActivity extends SuperActivity {

    public static final String TERMS_RESULT = "settings:terms_result";
    private Toolbar toolbar;
    private ImageView loading;
    private ViewFlipper flipper;
    private DefaultWebView webView;

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        toolbar = findViewById(R.id.toolbar);
        flipper = findViewById(R.id.flipper);
        loading = findViewById(R.id.loading);
        webView = findViewById(R.id.webview);

        setSupportActionBar(toolbar);
        setupActionBar();
        launchWebView();

        // Tapping the error screen retries the load.
        findViewById(R.id.error_screen).setOnClickListener((__) -> startLoadingData());

        View accept = findViewById(R.id.terms_and_conditions_accept);
        View notAccept = findViewById(R.id.terms_and_conditions_not_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(TERMS_RESULT, true);
                // Both buttons return RESULT_OK; the caller must read TERMS_RESULT to tell
                // acceptance from refusal.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        notAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(TERMS_RESULT, false);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void startLoadingData() {
        // When there is no connection, nothing is requested and the network error child is shown
        // instead.
        if (TPNetworkUtils.checkInternetConnectionToast(this, false, "")) {
            loadUrl(Globals.TERMS_AND_CONDITIONS + Utils.getLocale());
        } else {
            showNetworkError();
        }
    }

    /**
     * Default initializations of action bar
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        setTitle(getString(R.string.terms_and_conditions_activity_title));
    }

    /**
     * Set title of screen on toolbar view
     */
    private void setTitle(String title) {
        // Update title with required string
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * Initialize webview to load html page from {@link Globals#TERMS_AND_CONDITIONS}
     */
    private void launchWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showContent();
            }
        });

        startLoadingData();
    }

    /**
     * Check if given url comes with proper scheme http/https or not and if not, try to load it as data
     *
     * @param url url to be loaded on web view
     */
    private void loadUrl(String url) {
        // Any value not starting with "http" is treated as inline HTML, not as a URL.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            webView.loadData(url, "text/html; charset=utf-8", "utf-8");
        }
    }

    /**
     * Back navigation is disabled on this screen
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Show webview in full screen on layout
     */
    private void showContent() {
        // Child order in the flipper is loading 0, network error 1 and content 2; it must match
        // activity_terms_conditions.
        flipper.setDisplayedChild(2);
    }

    /**
     * Show loading animation on layout
     */
    private void showLoading() {
        // The cast assumes the loading view's background is an AnimationDrawable, or it will
        // throw.
        if (flipper.getChildAt(0) != null) {
            flipper.setDisplayedChild(0);
            AnimationDrawable animation = (AnimationDrawable) loading.getBackground();
            animation.start();
        }
    }

    /**
     * Show network/internet connection error
     */
    private void showNetworkError() {
        flipper.setDisplayedChild(1);
    }
}
