/*
 * A dialog fragment offering to install stickers, with install and ignore callbacks. Each button
 * runs its callback and then dismisses the dialog, and cancelling the dialog counts as ignore.
 * show does nothing without a FragmentManager and commits with state loss allowed. The callbacks
 * live only in fields, so a fragment recreated by the system has none.
 */
package pt.android.fcporto.feed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pt.android.fcporto.R;
import pt.android.fcporto.utils.StringFormatUtils;

public class StickersAlertDialog extends DialogFragment {

    public static final String TAG = StickersAlertDialog.class.getCanonicalName();

    private OnInstallClickListener onInstallListener;
    private OnIgnoreClickListener onIgnoreListener;

    public static StickersAlertDialog newInstance() {
        return new StickersAlertDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The no-title feature must be requested before content is set, so it is done here
            // rather than in onStart.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return inflater.inflate(R.layout.fragment_stickers_alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView stickersText = (TextView) view.findViewById(R.id.stickersText);
        TextView installStickersButton = (TextView) view.findViewById(R.id.installStickersButton);
        TextView ignoreButton = (TextView) view.findViewById(R.id.ignoreButton);

        // The ignore label is taken from the layout, upper-cased and underlined at runtime.
        ignoreButton.setText(StringFormatUtils.underline(ignoreButton.getText().toString().toUpperCase()));
        // getText returns a CharSequence, so any styling in the string resource is kept.
        stickersText.setText(getText(R.string.stickers_dialog_text));

        installStickersButton.setOnClickListener(v -> {
            if (onInstallListener != null) {
                onInstallListener.onInstallClicked();
            }
            // Dismissing while allowing state loss avoids an exception if the tap arrives after
            // the state is saved.
            dismissAllowingStateLoss();
        });

        ignoreButton.setOnClickListener(v -> {
            if (onIgnoreListener != null) {
                onIgnoreListener.onIgnoreClicked();
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null || getDialog().getWindow() == null) return;

        // Applied after super.onStart has shown the dialog: full width, content height, pinned to
        // the bottom with a custom animation. The transparent background lets the layout's own
        // background show.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.StickersDialog_DialogAnimation;

        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside tap reports as ignore. Button dismissals do not pass through
        // onCancel, so ignore is not reported twice.
        if (onIgnoreListener != null) {
            onIgnoreListener.onIgnoreClicked();
        }

        super.onCancel(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) return;

        // Commits with state loss allowed instead of using the default show, so showing after the
        // state is saved does not throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns this so it can be chained after newInstance. Either listener may be null.
     */
    public StickersAlertDialog setButtonsClickListener(OnInstallClickListener onInstallListener, OnIgnoreClickListener onIgnoreListener) {
        this.onInstallListener = onInstallListener;
        this.onIgnoreListener = onIgnoreListener;

        return this;
    }

    public interface OnInstallClickListener {
        void onInstallClicked();
    }

    public interface OnIgnoreClickListener {
        void onIgnoreClicked();
    }

}
