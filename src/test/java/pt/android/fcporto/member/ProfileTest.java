/*
 * Covers the profile page, index 3 of the member pager: read-only for one account, editable for
 * the other. Edits on the editable page are stored on the logged user at once but reach the server
 * only when the activity pauses, which the second test checks by fetching the user back from the
 * server with the same token. pickPhoto plays the whole photo flow under Robolectric: granted
 * storage permissions, the source dialog, the document picker result, and a real PNG served
 * through the shadow content resolver.
 */
package pt.android.fcporto.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.android.fcporto.Host.texts;
import static pt.android.fcporto.member.MemberTests.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.member.profile.EditableProfileFragment;
import pt.android.fcporto.member.profile.ProfileFragment;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.UserUtils;

/** Profile view and edit (and the member tab's sending of pending edits on pause). */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void memberSeesTheirProfile() throws Exception {
        signIn("test-token-123", "123");
        FragmentActivity activity = open("fcporto://4");
        // The deep link with host 4 opens the pager on the profile page, index 3.
        assertEquals(3, pager(activity).getCurrentItem());
        assertTrue(page(activity, 3) instanceof ProfileFragment);
        // The expected strings assume texts joins the page's texts with " | " in screen order, so
        // each label is followed by its value.
        String texts = texts(page(activity, 3).getView());
        // The collected text doubles as the failure message, so a failing run prints what was on
        // screen.
        assertTrue(texts, texts.contains("Maria Silva | Member number | 100123 | Date of birth | 17/05/1990 | Gender | Female"));
        assertTrue(texts, texts.contains("Nationality | Portugal"));
    }

    @Test
    public void supporterEditsAreSavedAndSentWhenLeaving() throws Exception {
        // User 124 gets the editable variant of the page, as the instanceof check below shows.
        Host.login("test-token-124", "124");
        // start hands back the controller rather than the activity because the test must pause the
        // activity later.
        ActivityController<MainActivity> controller = start("fcporto://4");
        View view = page(controller.get(), 3).getView();
        assertTrue(page(controller.get(), 3) instanceof EditableProfileFragment);
        ((EditText) view.findViewById(R.id.profile_user_city)).setText("Porto");
        // Tapping the gender field opens a bottom sheet list; picking its child 1 is stored as
        // gender "2", as the next assertion shows.
        view.findViewById(R.id.profile_user_gender).performClick();
        ((ViewGroup) view.findViewById(R.id.common_filter_bottom_sheet_list)).getChildAt(1).performClick();
        Host.settle(500);
        assertEquals("2", UserUtils.getLoggedUser().getGender());

        // Pausing is what sends the pending edits, so the server is only read after the pause and
        // its settle.
        controller.pause();
        Host.settle(1000);
        // The user is fetched straight from the server through MemberClient with the same token,
        // so the check does not rest on local state.
        UserModel sent = MemberClient.getInstance().getMe("test-token-124", "profile").execute().body().getData();
        assertEquals("Porto", sent.getCity());
        assertEquals("2", sent.getGender());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsUploadedAndAnExpiredSessionLogsOut() throws Exception {
        Host.login("test-token-124", "124");
        FragmentActivity activity = open("fcporto://4");
        pickPhoto(activity);
        // A successful upload replaces the profile image with a server path under the user's id.
        assertTrue(UserUtils.getLoggedUser().getProfile().getImage().contains("users/124/photo"));

        // A second pick with an expired token shows that a refused upload signs the user out and
        // returns the tab to the prompt.
        Host.login("expired-token", "124");
        pickPhoto(activity);
        assertFalse(UserUtils.isLoggedIn());
        assertEquals(0, ((ViewFlipper) member(activity).getView().findViewById(R.id.flipper)).getDisplayedChild());
    }

    private static void pickPhoto(FragmentActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions first lets the click go straight to the source dialog instead
        // of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(activity, 3).getView().findViewById(R.id.profile_add_user_photo).performClick();
        // Item 0 of the dialog is the choice that starts the document picker, which the next
        // assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        // nanoTime makes the uri unique per call, so each of the two calls in a test registers its
        // own stream.
        Uri photo = Uri.parse("content://media/photo" + System.nanoTime());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x40 ARGB bitmap is enough content; the quality argument has no effect on PNG.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker result as if the user had chosen the registered uri.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The long settle covers reading the stream and the upload before callers assert.
        Host.settle(2000);
    }
}
