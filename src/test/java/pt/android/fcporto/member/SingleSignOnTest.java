/*
 * Walks the web sign-in against the test server: signIn loads the sign-in page in
 * SingleSignOnActivity, posts its form over HTTP outside the WebView, and hands the redirect to
 * the page's WebViewClient as if the browser had followed it. A first sign-in opens
 * TermsConditionsActivity for a result, and answerTerms builds that screen, presses a button and
 * feeds its result back into the sign-in screen. The session, the wear seat data and the push user
 * id appear only after the terms are accepted; sign-out is a new SingleSignOnActivity started with
 * the logout extra.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.auth.TermsConditionsActivity;
import pt.android.fcporto.models.wear.WearAnualSeat;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.wearcom.WearUtils;
import pt.fenvenor.utils.TPSettingsUtils;

/** Sign-in through the web page (the terms on a first sign-in) and sign-out. */
@RunWith(AppTestRunner.class)
public class SingleSignOnTest {

    /** Signs in through the sign-in page and returns the sign-in screen. */
    private static Activity signIn() throws Exception {
        // setup runs the full lifecycle, and the settle lets the WebView load the sign-in page
        // before its address is read.
        Activity login = Robolectric.buildActivity(SingleSignOnActivity.class).setup().get();
        Host.settle(1000);
        WebView web = login.findViewById(R.id.common_webview);
        // The last loaded address is the form's; posting the credentials to it directly gets the
        // server's redirect without a browser.
        String redirect = submit(shadowOf(web).getLastLoadedUrl(), "username=100123&password=secret");
        // A good sign-in redirects to the app's login scheme with a code after the last slash.
        assertTrue(redirect, redirect.startsWith("fcporto://sso/login/"));
        // True means the client took the address over instead of letting the WebView load it,
        // which starts the code exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        Host.settle(1000);
        return login;
    }

    /** Answers the terms screen that the first sign-in opened over login, with the given button. */
    private static void answerTerms(Activity login, int button) throws Exception {
        // The terms were started for a result from the sign-in screen, so the request is read from
        // that screen's shadow.
        ShadowActivity.IntentForResult terms = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TermsConditionsActivity.class.getName(), terms.intent.getComponent().getClassName());
        // The terms screen is built from the recorded intent so it keeps whatever extras the
        // sign-in screen passed.
        Activity page = Robolectric.buildActivity(TermsConditionsActivity.class, terms.intent).setup().get();
        Host.settle(500);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("pages/terms-and-conditions"));
        page.findViewById(button).performClick();
        // Hands the terms screen's result code and data to the sign-in screen, in place of the
        // system returning them.
        shadowOf(login).receiveResult(terms.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void firstSignInNeedsTheTermsAndSignOutEndsIt() throws Exception {
        Activity login = signIn();
        // Until the terms are answered there is no session and the sign-in screen stays open.
        assertFalse(UserUtils.isLoggedIn());
        assertFalse(login.isFinishing());
        answerTerms(login, R.id.terms_and_conditions_accept);
        assertEquals("Maria Silva", UserUtils.getLoggedUser().getNameToDisplay());
        // Accepting also stored the annual seat data for the wear device in settings.
        assertNotNull(TPSettingsUtils.getObjectFromSettings(login, WearUtils.ANUAL_SEAT_WEAR_DATA, WearAnualSeat.class));
        // The push service now knows the member by the user id "123".
        assertEquals("123", Pushwoosh.getInstance().getUserId());
        assertTrue(login.isFinishing());
        // Callers that asked for a result (feed, poll) refresh on RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The token is kept so the server can be asked later whether it was revoked, not just
        // forgotten by the app.
        String token = UserUtils.getSessionData().getAccessToken();
        Intent intent = new Intent().putExtra(SingleSignOnActivity.EXTRA_LOGOUT, true);
        Activity logout = Robolectric.buildActivity(SingleSignOnActivity.class, intent).setup().get();
        Host.settle(1000);
        assertFalse(UserUtils.isLoggedIn());
        // Sign-out sets the push user id back to "0".
        assertEquals("0", Pushwoosh.getInstance().getUserId());
        assertTrue(shadowOf((WebView) logout.findViewById(R.id.common_webview)).getLastLoadedUrl().endsWith("sso/sign-out"));
        // A 401 for the old token shows the session was ended on the server as well.
        assertEquals(401, MemberClient.getInstance().getMe(token, "profile").execute().code());

        // The next sign-in of the same user goes straight in, and stores the card again.
        assertTrue(signIn().isFinishing());
        assertTrue(UserUtils.isLoggedIn());
        // The stored card code shows the sign-in fetched the card again.
        assertNotNull(UserUtils.getQRCodeBase64());
    }

    @Test
    public void refusedTermsLeaveNoSession() throws Exception {
        Activity login = signIn();
        // Refusing the terms creates no session and leaves the sign-in screen open.
        answerTerms(login, R.id.terms_and_conditions_not_accept);
        assertFalse(UserUtils.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unknownSignInCodeShowsErrorAndSignsOut() throws Exception {
        Activity login = Robolectric.buildActivity(SingleSignOnActivity.class).setup().get();
        Host.settle(1000);
        WebView web = login.findViewById(R.id.common_webview);
        // The form is skipped: a redirect with a code the server does not know goes straight to
        // the client.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fcporto://sso/login/unknown");
        Host.settle(1000);
        // Child 3 of the flipper is what a failed code exchange shows.
        assertEquals(3, ((ViewFlipper) login.findViewById(R.id.view_flipper)).getDisplayedChild());
        // The failure also loads the sign-out page, so any web session is ended too.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("sso/sign-out"));
        assertFalse(UserUtils.isLoggedIn());
    }

    /** Posts the sign-in page's form and returns where it redirects. */
    private static String submit(String page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so that the first response, and its Location header, is what
        // gets read.
        connection.setInstanceFollowRedirects(false);
        // With output enabled the request becomes a POST carrying the form as its body.
        connection.setDoOutput(true);
        // The body stream is closed before headers are read so the request is complete when it is
        // sent.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Null when the response carries no redirect.
        return connection.getHeaderField("Location");
    }
}
