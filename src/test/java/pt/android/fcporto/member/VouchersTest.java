/*
 * Checks the vouchers page, index 2 of the member pager, opened by the deep link with host 17: the
 * cards built from the server's vouchers, the cache and app shortcut that loading leaves, and the
 * full-screen code screen a tap opens along with its analytics hit. The second test shows the
 * cache outlives a logout by an expired session and fills the page when the server refuses.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static pt.android.fcporto.Host.started;
import static pt.android.fcporto.Host.texts;
import static pt.android.fcporto.member.MemberTests.*;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.member.card.QRCodeActivity;
import pt.android.fcporto.utils.UserUtils;

/** Vouchers. */
@RunWith(AppTestRunner.class)
public class VouchersTest {

    @Test
    public void vouchersShowAsCardsWhoseBarCodeOpensFullscreen() throws Exception {
        Host.login("test-token-123", "123");
        FragmentActivity activity = open("fcporto://17");
        View vouchers = page(activity, 2).getView();
        String texts = texts(vouchers);
        // The expected text stops at "Valid until " so the date that follows is left unmatched.
        assertTrue(texts, texts.contains("10% off | Club store | On any shirt in the club store. | Valid until "));
        assertEquals(2, UserUtils.getVouchersFromCache().size());
        // Loading the vouchers also publishes a dynamic shortcut with the id "vouchers".
        assertTrue(activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream().anyMatch(s -> s.getId().equals("vouchers")));

        vouchers.findViewById(R.id.code_image).performClick();
        Intent intent = started(activity, QRCodeActivity.class);
        // The code image travels as base64 in the intent and must not be empty.
        assertFalse(intent.getStringExtra("qrcodeactivity:image_base64").isEmpty());
        assertEquals("Voucher/BarCode/7", intent.getStringExtra("qrcodeactivity:image_from"));
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
        // The hit sent by the tap is the last one recorded.
        Map<String, String> hit = hits.get(hits.size() - 1);
        // Category, action, label and value are joined with slashes; the label names the code type
        // and the value 7 matches the image_from extra.
        assertEquals("Vouchers/Expand/BarCode/7", hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label") + "/" + hit.get("value"));
    }

    @Test
    public void cachedVouchersSurviveLogoutAndShowWhenTheServerFails() throws Exception {
        Host.login("test-token-123", "123");
        open("fcporto://17");
        Host.login("expired-token", "123");
        open("fcporto://17");
        // This logout does not clear the voucher cache, as the last assertion shows.
        assertFalse(UserUtils.isLoggedIn());

        // users/me fails (404) so the user stays; the vouchers are refused (403): the cache shows.
        Host.login("test-token-999", "123");
        View vouchers = page(open("fcporto://17"), 2).getView();
        assertTrue(texts(vouchers).contains("10% off"));
    }
}
