package pt.android.fcporto.settings;

import android.text.TextUtils;

import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.utils.CustomTabsUtils;

/**
 * Web page of the settings (terms, privacy) and of the settings pop-up. When the pop-up carries a
 * click-through link, a tap on a link in the page opens that link in a browser tab instead.
 */
public class SettingsWebViewActivity extends CommonWebView {

    public static final String BUNDLE_TITLE = "settings:title";
    public static final String BUNDLE_LOADING_URL = "settings:loading_url";
    public static final String BUNDLE_LINK = "settings:link";

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(BUNDLE_LOADING_URL);
    }

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra(BUNDLE_TITLE);
    }

    @Override
    protected boolean onLinkClicked(String url) {
        // The tapped url is ignored: with a pop-up link set, every tap in the page opens that
        // link.
        String link = getIntent().getStringExtra(BUNDLE_LINK);
        if (TextUtils.isEmpty(link)) {
            // Without a link the tap is not consumed here.
            return false;
        }
        CustomTabsUtils.launchUrl(this, link);
        // Marks the tap as handled here.
        return true;
    }
}
