/*
 * Robolectric tests of the membership card page for a signed-in member, built on the signIn, open,
 * page and text helpers from MemberTests. The first test reads the seat holder's card and opens
 * the full-screen QR code. The second edits the stored session to mark the membership invalid and
 * sets the api.maintenance system property so the stored user is kept. It then checks that the QR
 * code stays locked until the fees dialog is confirmed.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static pt.android.fcporto.Host.started;
import static pt.android.fcporto.Host.texts;
import static pt.android.fcporto.member.MemberTests.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.R;
import pt.android.fcporto.member.card.DragonSeatCardFragment;
import pt.android.fcporto.member.card.QRCodeActivity;
import pt.android.fcporto.utils.UserUtils;

/** The membership card. */
@RunWith(AppTestRunner.class)
public class MemberCardTest {

    @Test
    public void seatHolderSeesSeatsAndFullscreenQrCode() throws Exception {
        signIn("test-token-123", "123");
        FragmentActivity activity = open("fcporto://2");
        // The first page must be the seat card fragment.
        assertTrue(page(activity, 0) instanceof DragonSeatCardFragment);
        View card = page(activity, 0).getView();
        assertEquals("Maria Silva", text(card, R.id.card_name_field));
        assertEquals("100123", text(card, R.id.card_number_field));
        ViewGroup seats = card.findViewById(R.id.card_qrcode_seat_info);
        // Two seat entries are shown. The door follows the selected entry: 12 for the first, and
        // 14 after clicking the second.
        assertEquals("LEAGUE | LEAGUE AND EUROPE | ", texts(seats));
        assertEquals("12", text(card, R.id.card_qrcode_seat_info_door));
        seats.getChildAt(1).performClick();
        assertEquals("14", text(card, R.id.card_qrcode_seat_info_door));

        card.findViewById(R.id.qrcode_image).performClick();
        Intent intent = started(activity, QRCodeActivity.class);
        // The QR image is passed as Base64 in an extra and must match the one stored for the user.
        assertEquals(UserUtils.getQRCodeBase64(), intent.getStringExtra("qrcodeactivity:image_base64"));
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        // The QR screen sets the window brightness to full, 1f.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void invalidMembershipHidesQrCodeUntilFeesDialogIsConfirmed() throws Exception {
        signIn("test-token-123", "123");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tp_settings", 0);
        // The session is stored as a JSON string. Turning is_valid 1 into 0 marks the membership
        // invalid, and commit writes it synchronously before the activity opens.
        prefs.edit().putString("preferences_v2:session",
                prefs.getString("preferences_v2:session", "").replace("\"is_valid\":1", "\"is_valid\":0")).commit();
        System.setProperty("api.maintenance", "true"); // users/me does not answer: the stored user stays
        try {
            FragmentActivity activity = open("fcporto://2");
            View card = page(activity, 0).getView();
            // An invalid membership shows the fees banner.
            assertEquals(View.VISIBLE, card.findViewById(R.id.card_qrcode_fees_banner).getVisibility());
            card.findViewById(R.id.qrcode_image).performClick();
            // While the banner shows, tapping the QR image does not start the QR screen.
            assertNull(started(activity, QRCodeActivity.class));
            // Confirming the dialog records that the popup was shown and hides the banner, and
            // only after that does the QR image open.
            ShadowDialog.getLatestDialog().findViewById(R.id.targaryen_common_dialog_yes_btn).performClick();
            assertTrue(UserUtils.feesPopupShown());
            assertEquals(View.GONE, card.findViewById(R.id.card_qrcode_fees_banner).getVisibility());
            card.findViewById(R.id.qrcode_image).performClick();
            assertNotNull(started(activity, QRCodeActivity.class));
        } finally {
            // The property is cleared in finally so later tests run without it.
            System.clearProperty("api.maintenance");
        }
    }
}
