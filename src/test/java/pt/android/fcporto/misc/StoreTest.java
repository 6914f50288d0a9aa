/*
 * Drives the store screen under Robolectric. Each test builds the activity, opens one article from
 * a grid of three, then walks the content flipper from the article detail page to checkout. The
 * first test expects a missing size to be refused with a toast, and a name plus phone to place the
 * order; the confirm button on the closing dialog then finishes the screen. The second test signs
 * in with a token named as expired and expects the server's message as a toast, with the flipper
 * left on checkout. The store and flipper fields are set only by openArticle, so every test must
 * call it before the text and type helpers.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.store.StorePopUpActivity;

/** Store grid, article detail with sizes, checkout validation and the order. */
@RunWith(AppTestRunner.class)
public class StoreTest {

    private StorePopUpActivity store;
    private ViewFlipper flipper;

    /**
     * Checks that the counter reads 1/3 before the click, so every test starts from the same grid
     * state. findViewHolderForAdapterPosition gives null for a row that is not laid out, so
     * position must be a row on screen.
     */
    private void openArticle(int position) throws Exception {
        store = Robolectric.buildActivity(StorePopUpActivity.class).setup().get();
        Host.settle(1500);
        flipper = store.findViewById(R.id.contentFlipper);
        RecyclerView grid = store.findViewById(R.id.list);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("1/3", text(R.id.page_counter));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) store.findViewById(id)).setText(value);
    }

    @Test
    public void ordersAShirtInASize() throws Exception {
        openArticle(0);
        assertEquals("Customisation: 5", text(R.id.store_details_personalization_price));
        store.findViewById(R.id.next).performClick();
        assertEquals("Please choose a size", ShadowToast.getTextOfLatestToast());
        // Child 5 of the flipper is the article detail page; a click on next without a size is
        // expected to leave it there.
        assertEquals(5, flipper.getDisplayedChild());

        ((ViewGroup) store.findViewById(R.id.itemSizeLayout)).getChildAt(1).performClick();
        store.findViewById(R.id.next).performClick();
        assertEquals("3/3", text(R.id.page_counter));
        assertEquals("Size: M", text(R.id.store_checkout_size));

        store.findViewById(R.id.checkoutNext).performClick();
        // Child 6 is the checkout page. Index 2 of getCompoundDrawables is the end-side drawable,
        // which the test expects on the name field after an empty submit.
        assertEquals("an empty form is not sent", 6, flipper.getDisplayedChild());
        assertNotNull(((TextView) store.findViewById(R.id.store_checkout_name)).getCompoundDrawables()[2]);
        type(R.id.store_checkout_name, "Ana Silva");
        type(R.id.store_checkout_email, "ana@");
        store.findViewById(R.id.checkoutNext).performClick();
        assertEquals("no phone and a bad e-mail are not sent", 6, flipper.getDisplayedChild());

        type(R.id.store_checkout_phone, "+351912345678");
        // With a phone given and the e-mail cleared, the form is expected to pass, unlike the
        // earlier attempt with a bad e-mail and no phone.
        type(R.id.store_checkout_email, "");
        store.findViewById(R.id.checkoutNext).performClick();
        Host.settle(1500);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Thank you, Ana Silva. Your order was placed.",
                ((TextView) done.findViewById(R.id.targaryen_common_dialog_content)).getText().toString());
        done.findViewById(R.id.targaryen_common_dialog_yes_btn).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void aRefusedOrderShowsTheServerMessageAndStaysOnCheckout() throws Exception {
        Host.login("expired-token", "999");
        openArticle(1);
        // Article 1 shows no customisation block and no size label, so next leads straight to
        // checkout without a size being chosen.
        assertEquals(View.GONE, store.findViewById(R.id.itemPersonalizationLayout).getVisibility());
        store.findViewById(R.id.next).performClick();
        assertEquals(View.INVISIBLE, store.findViewById(R.id.store_checkout_size).getVisibility());
        type(R.id.store_checkout_name, "Ana Silva");
        type(R.id.store_checkout_email, "ana@example.org");
        store.findViewById(R.id.checkoutNext).performClick();
        Host.settle(1500);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, flipper.getDisplayedChild());
        assertFalse(store.isFinishing());
    }
}
