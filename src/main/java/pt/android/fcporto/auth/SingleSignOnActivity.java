/*
 * Runs a web-based single sign-on or sign-out inside a WebView and turns the outcome into a stored
 * app session. The logout extra decides whether onCreate asks the auth client for a sign-on URL or
 * calls a logout endpoint, and the returned URL is loaded into the WebView. The WebView client
 * watches for navigations to the app's sso deep link and uses a code carried in that link for a
 * login request. On success the session is stored directly, or first kept aside until the terms
 * screen returns through onActivityResult for a user without a first-time flag. Both successful
 * paths end in onSessionStored. One ViewFlipper switches between the content, loading and two
 * error panels, driven by page progress and request outcomes.
 */
package pt.android.fcporto.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pushwoosh.Pushwoosh;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Membership;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.SingleSignOnModel;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.ShortcutUtils;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.views.DefaultWebView;
import pt.android.fcporto.wearcom.WearCommunication;
import pt.android.fcporto.wearcom.WearUtils;
import pt.fenvenor.utils.TPSettingsUtils;

public class SingleSignOnActivity extends SuperActivity {

    /**
     * Prefix matched with startsWith against every URL the WebView navigates to; matching URLs are
     * handled by the app and never loaded as pages.
     */
    private static final String SSO_DEEP_LINK = "fcporto://sso";
    /**
     * Boolean extra read in onCreate: true runs performLogout instead of fetching sign-on
     * parameters and also picks the logout toolbar title; missing extras leave it false.
     */
    public static final String EXTRA_LOGOUT = "extra_logout";

    /**
     * Child indices of the ViewFlipper, passed straight to setDisplayedChild, so they must follow
     * the child order in the layout.
     */
    private static final int VIEW_FLIPPER_INDEX_CONTENT = 0;
    private static final int VIEW_FLIPPER_INDEX_LOADING = 1;
    private static final int VIEW_FLIPPER_INDEX_ERROR_NETWORK = 2;
    private static final int VIEW_FLIPPER_INDEX_ERROR_GENERIC = 3;

    private DefaultWebView webView;
    private ViewFlipper viewFlipper;
    private boolean isLoggingOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sign_on);

        webView = findViewById(R.id.common_webview);
        viewFlipper = findViewById(R.id.view_flipper);
        if (getIntent() != null &&
                getIntent().getExtras() != null) {
            isLoggingOut = getIntent().getExtras().getBoolean(EXTRA_LOGOUT, false);
        }
        // Must run after isLoggingOut is read, because the toolbar title is chosen from it.
        setupActionBar();
        // The WebView client must be installed before either request below can load a URL, or the
        // deep link would not be intercepted.
        configureWebView();

        // The loading panel stays until a page finishes loading or a request fails and an error
        // panel replaces it.
        showLoading();
        if (isLoggingOut) {
            performLogout();
        } else {
            getSingleSignOnParameters();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the WebView pauses and resumes along with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Replaces the current page with a blank one before the activity is torn down.
        clearWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar up arrow closes the screen without calling setResult, so the caller receives
        // whatever result was set last, or RESULT_CANCELED if none was.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 902 is handled: the terms screen that a user's first sign-in opens.
        if (requestCode == Globals.TERMS_CONDITIONS_ACTIVITY_ID) {
            if (resultCode == Activity.RESULT_OK) {
                // The terms screen returns RESULT_OK for both accept and decline; only this
                // boolean extra tells them apart.
                if (data.getBooleanExtra(TermsConditionsActivity.TERMS_RESULT, false)) {
                    // Reads back the session kept under the temporary key; it becomes the live
                    // session only once the terms are accepted.
                    final LoginResponseModel loginResponseModel = TPSettingsUtils.getObjectFromSettings(
                            ContextProvider.getAppContext(), "preferences_v2:session_temporary",
                            LoginResponseModel.class
                    );
                    if (loginResponseModel != null) {
                        UserUtils.setSessionData(loginResponseModel);
                        // Stores a per-user flag, keyed by the user id, once the terms are
                        // accepted.
                        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(),
                                "preferences_v2:first_time-" + loginResponseModel.getUser().getId(), "true");
                        downloadQRCode(loginResponseModel.getUser());
                        onSessionStored();
                    } else {
                        showSignOnError();
                    }

                    // Finishes whether or not the temporary session was found; a declined or
                    // cancelled terms screen instead leaves this activity open, showing the error
                    // snackbar.
                    finish();
                } else {
                    showSignOnError();
                }
            } else {
                showSignOnError();
            }
        }
    }

    /**
     * Clears the stored user data and shows a generic error snackbar; the ViewFlipper keeps
     * whichever panel it is showing.
     */
    private void showSignOnError() {
        UserUtils.removeUserFromPreferences();
        Utils.showSnackbar(SingleSignOnActivity.this,
                getString(R.string.error_generic_title));

    }

    /**
     * Fetches the sign-on page URL. A non-empty URL is loaded, and the WebView client then waits
     * for the deep link. An empty URL shows the generic error panel. Request failures show the
     * network panel or the generic panel, depending on the error type.
     */
    private void getSingleSignOnParameters() {
        AuthClient.getInstance()
                .getSingleSignOnParameters()
                .enqueue(new TargaryanCallback<BaseModel<SingleSignOnModel>>() {
                    @Override
                    public void onSuccess(final BaseModel<SingleSignOnModel> data) {
                        final String url = data.getData().getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        } else {
                            showGenericErrorMessage();
                        }
                    }

                    @Override
                    public void onFailure(final ResponseError error) {
                        if (error.isNetworkError()) {
                            showNetworkErrorMessage();
                        } else {
                            showGenericErrorMessage();
                        }
                    }
                });
    }

    /**
     * Uses the token-based logout when a stored session exists, otherwise the call without a
     * token. On success it clears local user data and identities, updates the watch and removes
     * two shortcuts before handling the returned URL.
     */
    private void performLogout() {
        final LoginResponseModel loginData = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(),
                "preferences_v2:session", LoginResponseModel.class);
        (loginData != null
                ? CommonClient.getInstance().doLogout(loginData.getAccessToken())
                : CommonClient.getInstance().logout())
                .enqueue(new TargaryanCallback<BaseModel<SingleSignOnModel>>() {
                    @Override
                    public void onSuccess(final BaseModel<SingleSignOnModel> data) {
                        UserUtils.removeUserFromPreferences();
                        EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
                        GAnalytics.sendEvent("Session", "Logout");
                        logUser(null);
                        new WearCommunication(SingleSignOnActivity.this, true).sendUserDataToWear();
                        ShortcutUtils.clearShortcut(SingleSignOnActivity.this, "tickets");
                        ShortcutUtils.clearShortcut(SingleSignOnActivity.this, "membership");
                        // With a URL the activity stays open on that page and closes when the
                        // WebView reaches the deep link without a code; with no URL it finishes at
                        // once.
                        final String url = data.getData().getUrl();

                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(final ResponseError error) {
                        // Marks the result cancelled so a caller waiting on this screen sees the
                        // logout as failed.
                        setResult(RESULT_CANCELED);
                        if (error.isNetworkError()) {
                            showNetworkErrorMessage();
                        } else {
                            showGenericErrorMessage();
                        }
                    }
                });
    }

    /**
     * Configure default WebView, like default listeners to detect if loads url with identifier.
     */
    private void configureWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(SSO_DEEP_LINK)) {
                    try {
                        final Uri uri = Uri.parse(url);
                        final List<String> paths = uri.getPathSegments();
                        if (!paths.isEmpty()) {
                            if (paths.size() > 1) {
                                final String ssoCode = paths.get(1);
                                performLogin(ssoCode);
                            } else {
                                finish();
                            }
                        } else {
                            clearWebView();
                            showGenericErrorMessage();
                        }

                        return true;

                    } catch (Exception e) {
                        // If parsing throws, the method falls through to return false and the
                        // WebView attempts to load the deep link itself.
                        e.printStackTrace();
                    }

                }
                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page shows the content panel, whatever its URL; onProgressChanged
                // switches back to loading while progress is below 100.
                showContent();
            }
        });
        // Uses the system http.agent property as the WebView user agent in place of the WebView's
        // own default.
        webView.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 100 does not switch panels here; the switch to content is left to
                // onPageFinished.
                if (newProgress < 100) {
                    showLoading();
                }
            }
        });
    }

    private void clearWebView() {
        // On API 18 and above a blank page is loaded; older versions use the deprecated clearView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("about:blank");
        } else {
            webView.clearView();
        }
    }


    private void setupActionBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionbar = this.getSupportActionBar();
        // Without an action bar the method returns early, leaving the up arrow and title unset.
        if (actionbar == null) {
            return;
        }
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((TextView)findViewById(R.id.toolbar_title)).setText(
                isLoggingOut ? R.string.settings_logout_label : R.string.activity_auth_login_title);
    }

    /**
     * Exchanges the code from the deep link for a session, sending the bundle identifier, the
     * fixed value "2" and the app language string. On failure it shows an error panel and then
     * runs the same logout sequence used for sign-out, which clears local user data if that call
     * succeeds.
     */
    private void performLogin(final String ssoCode) {
        AuthClient.getInstance()
                .loginWithSSOCode(
                        ssoCode,
                        Utils.getBundleIdentifier(),
                        "2",
                        ContextProvider.getAppContext().getString(R.string.app_lang)
                )
                .enqueue(new TargaryanCallback<BaseModel<LoginResponseModel>>() {
                    @Override
                    public void onSuccess(final BaseModel<LoginResponseModel> data) {
                        // Drops a response that arrives after the activity has started finishing.
                        if (isFinishing()) {
                            return;
                        }

                        final UserModel user = data.getData().getUser();
                        // The push user id is set before the first-time check, so it is also set
                        // for users still waiting on the terms screen.
                        Pushwoosh.getInstance().setUserId(user.getId());

                        GAnalytics.sendEvent("Session", "Login", "Success");

                        if (user.getProfile() != null) {
                            loadAndSaveProfileImageToPreferences(user.getProfile().getThumb());
                        }

                        logUser(user);

                        // A user's first sign-in keeps the session aside until the terms are
                        // accepted (onActivityResult).
                        if (TPSettingsUtils.getObjectFromSettings(SingleSignOnActivity.this,
                                Globals.FIRST_TIME_PREFIX + user.getId(), String.class) == null) {
                            TPSettingsUtils.saveObjectToSettings(SingleSignOnActivity.this,
                                    Globals.PREFERENCES_SESSION_TEMPORARY, data.getData());
                            startActivityForResult(new Intent(SingleSignOnActivity.this, TermsConditionsActivity.class),
                                    Globals.TERMS_CONDITIONS_ACTIVITY_ID);
                            return;
                        }

                        UserUtils.setSessionData(data.getData());
                        downloadQRCode(user);
                        onSessionStored();
                        // finish comes after onSessionStored so that RESULT_OK is already set when
                        // the caller gets the result.
                        finish();
                    }

                    @Override
                    public void onFailure(final ResponseError error) {
                        if (error.isNetworkError()) {
                            showNetworkErrorMessage();
                        } else {
                            showGenericErrorMessage();
                        }
                        performLogout();
                    }
                });
    }

    /**
     * The end of every sign-in, once the session is stored: the watch, the member area and the
     * caller (RESULT_OK) are told.
     */
    private void onSessionStored() {
        new WearCommunication(this, true).sendUserDataToWear();

        EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));

        setResult(RESULT_OK);
    }

    /**
     * Loads the profile image and saves it, encoded as base64, in the preferences.
     * If loading fails, the placeholder image is saved instead.
     *
     * @param pathToImage URL of the profile thumbnail.
     */
    private void loadAndSaveProfileImageToPreferences(final String pathToImage) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                TPSettingsUtils.saveObjectToSettings(SingleSignOnActivity.this, "preferences_v2:player_profile_picture",
                        Utils.encodeTobase64(resource));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // No need to do anything here.
            }

            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {
                super.onLoadFailed(placeholder);
                TPSettingsUtils.saveObjectToSettings(SingleSignOnActivity.this, "preferences_v2:player_profile_picture",
                        Utils.encodeTobase64(BitmapFactory.decodeResource(getResources(),
                                pt.android.fcporto.R.drawable.common_pic_placeholder)));
            }
        };

        // Glide.with(this) ties the request to this activity's lifecycle; the target's callbacks
        // run when the load completes, not during this call.
        Glide
                .with(this)
                .asBitmap()
                .load(pathToImage)
                .into(target);
    }

    /**
     * A null user means signed out: the push id becomes "0" and the crash-reporting id and key
     * become "No session". For a signed-in user, an empty id or username is recorded as "-".
     */
    private void logUser(UserModel loggingInUser) {
        if (loggingInUser != null) {
            String userId = TextUtils.isEmpty(loggingInUser.getId()) ? "-" : loggingInUser.getId();
            FirebaseCrashlytics.getInstance().setUserId(userId);
            FirebaseCrashlytics.getInstance().setCustomKey("Associate Number/E-mail",
                    TextUtils.isEmpty(loggingInUser.getUsername()) ? "-" : loggingInUser.getUsername());
        } else {
            Pushwoosh.getInstance().setUserId("0");
            FirebaseCrashlytics.getInstance().setUserId("No session");
            FirebaseCrashlytics.getInstance().setCustomKey("Associate Number/E-mail", "No session");
        }
    }

    /**
     * Runs only when the membership has a non-empty seat list and a QR code object. The seats are
     * saved for the watch first, then the QR image is downloaded and stored as base64. If the
     * download fails and the serial key is empty, no QR code is saved.
     */
    private void downloadQRCode(final UserModel user) {
        if (user.getMembership() != null &&
                user.getMembership().getSeats() != null &&
                !user.getMembership().getSeats().isEmpty() &&
                user.getMembership().getQrcode() != null) {
            WearUtils.createAndSaveAnualSeatWithHandheldModel(this, user.getMembership().getSeats());
            final Membership userMembership = user.getMembership();
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    UserUtils.saveQRCodeBase64(Utils.encodeTobase64(resource));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // No need to do anything here.
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    // Fall back to generating the QR code locally from the serial key
                    if (!TextUtils.isEmpty(userMembership.getSerialKey())) {
                        // Generates a 250×250 PNG with margin 1, UTF-8 and error correction level
                        // L, then decodes it to a Bitmap so it is stored in the same base64 form
                        // as a downloaded image.
                        final ByteArrayOutputStream imagePNG = QRCode.from(user.getMembership().getSerialKey())
                                .withHint(EncodeHintType.MARGIN, 1)
                                .withSize(250, 250)
                                .withCharset("UTF-8")
                                .withErrorCorrection(ErrorCorrectionLevel.L)
                                .stream();

                        UserUtils.saveQRCodeBase64(Utils.encodeTobase64(BitmapFactory.decodeByteArray(
                                imagePNG.toByteArray(), 0, imagePNG.size())));
                    }
                }
            };

            Glide
                    .with(this)
                    .asBitmap()
                    .load(user.getMembership().getQrcode().getImage())
                    .into(target);
        }
    }

    /**
     * Switches only when a different child is requested, so repeated calls, such as showLoading
     * from each progress update, leave the flipper as it is.
     */
    private void showChildAt(final int viewFlipperIndex) {
        if (viewFlipper.getDisplayedChild() != viewFlipperIndex) {
            viewFlipper.setDisplayedChild(viewFlipperIndex);
        }
    }

    private void showContent() {
        showChildAt(VIEW_FLIPPER_INDEX_CONTENT);
    }

    private void showLoading() {
        showChildAt(VIEW_FLIPPER_INDEX_LOADING);
    }

    private void showNetworkErrorMessage() {
        showChildAt(VIEW_FLIPPER_INDEX_ERROR_NETWORK);
    }

    private void showGenericErrorMessage() {
        showChildAt(VIEW_FLIPPER_INDEX_ERROR_GENERIC);
    }
}
