/*
 * Shows a styled pop-up dialog with a title, a body text and up to two buttons, and reports the
 * user's choice through a callback. The dialog is built, its listeners are wired and its button
 * texts are set in one static call that ends by showing it. The yes button maps to
 * onPositiveButtonClick, while both the no button and cancelling the dialog map to
 * onNegativeButtonClick. Each handler dismisses the dialog before it calls back.
 */
package pt.android.fcporto.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import pt.android.fcporto.R;

public class TargaryenDialog {

    /**
     * This overload passes a null no-button text, so only the yes button is shown.
     */
    public static void showCommonDialog(final Context context,
                                        String title,
                                        String content,
                                        String yesButtonText,
                                        TargaryenDialogCallback callback) {
        showCommonDialog(context, title, content, yesButtonText, null, callback);
    }

    public static void showCommonDialog(final Context context,
                                        String title,
                                        String content,
                                        String yesButtonText,
                                        String noButtonText,
                                        TargaryenDialogCallback callback) {

        // With no context, nothing is shown and the callback is never called.
        if(context == null) return;

        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        // The window background is made transparent, so the default dialog frame does not draw
        // behind the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView; Android rejects window features
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.targaryen_common_dialog);
        // Back-press and touch-outside cancellations are reported like the no button, so the
        // callback gets one negative call for either path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The dialog is dismissed first, so the callback receives a dialog that is already
                // closing.
                dialog.dismiss();
                if (callback != null) {
                    callback.onNegativeButtonClick(dialog);
                }
            }
        });

        ((TextView) dialog.findViewById(R.id.targaryen_common_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.targaryen_common_dialog_content)).setText(content);
        (dialog.findViewById(R.id.targaryen_common_dialog_yes_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onPositiveButtonClick(dialog);
                }
            }
        });

        (dialog.findViewById(R.id.targaryen_common_dialog_no_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onNegativeButtonClick(dialog);
                }
            }
        });

        // A null text hides the button with GONE, so it takes no layout space; any other text is
        // upper-cased in the default locale. The click listener stays attached either way.
        if (yesButtonText != null) {
            ((TextView) dialog.findViewById(R.id.targaryen_common_dialog_yes_btn)).setText(yesButtonText.toUpperCase(Locale.getDefault()));
            dialog.findViewById(R.id.targaryen_common_dialog_yes_btn).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.targaryen_common_dialog_yes_btn).setVisibility(View.GONE);
        }

        // Passing null for both texts leaves the dialog with no buttons, closable only by
        // cancelling it.
        if (noButtonText != null) {
            ((TextView) dialog.findViewById(R.id.targaryen_common_dialog_no_btn)).setText(noButtonText.toUpperCase(Locale.getDefault()));
            dialog.findViewById(R.id.targaryen_common_dialog_no_btn).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.targaryen_common_dialog_no_btn).setVisibility(View.GONE);
        }

        dialog.show();
    }




    /**
     * Either method may be reached for the same dialog only once, because every handler dismisses
     * the dialog before it calls back.
     */
    public interface TargaryenDialogCallback {
        void onPositiveButtonClick(Dialog dialog);

        void onNegativeButtonClick(Dialog dialog);
    }
}
