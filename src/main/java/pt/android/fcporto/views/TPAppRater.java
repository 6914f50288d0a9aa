package pt.android.fcporto.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import pt.android.fcporto.R;

/**
 * This class allows to determine if the user is in certain criteria to be asked
 * to rate your app.<br>
 * In order for this to work, you must call at least once on your App the method
 * `init()`
 * <p/>
 * It is used the default theme AlertDialog to display the rate app dialog.
 *
 */
@SuppressWarnings("ALL")
public class TPAppRater {
    private final static String APP_RATER_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private final static String APP_RATER_PREFERENCE = "tp_rate_app";
    private final static String APP_RATER_PREFERENCE_LAUNCH_COUNT = "launch_count";
    private final static String APP_RATER_PREFERENCE_NO_SHOW_AGAIN = "dont_show_again";
    /**
     * Holds all configuration, including the Context. setContext replaces that Context in place,
     * so the dialog uses whichever Context was set last.
     */
    private Builder mBuilder;

    /**
     * Class constructor.
     *
     * @param builder Builder object.
     */
    private TPAppRater(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Counts this launch and shows the rate dialog once the launch limit is reached.
     */
    public void init() {
        // Each call counts as one launch, so call it once per app start. Extra calls make the
        // dialog appear sooner.
        initAppRater(mBuilder.mContext, mBuilder.mLimitLaunches);
    }

    public void setContext(Context context){
        this.mBuilder.mContext = context;
    }

    /**
     * Method that initializes the library
     */
    private void initAppRater(Context context, final int limitLaunches) {
        SharedPreferences prefs = context.getSharedPreferences(
                APP_RATER_PREFERENCE, Context.MODE_PRIVATE);
        // Get preference if is not to show rate dialog
        final boolean dontShowAgain = prefs.getBoolean(
                APP_RATER_PREFERENCE_NO_SHOW_AGAIN, false);

        // Once the flag is set, the counter is no longer read or written, and the dialog never
        // appears through init() again.
        if (dontShowAgain) {
            return;
        } else {
            // The counter is incremented before it is compared. With a limit of 3, launches 1 and
            // 2 store 1 and 2. Launch 3 reaches 3, stores 0 and shows the dialog, so it reappears
            // every third launch. A limit of 1 or less shows the dialog on every launch.
            SharedPreferences.Editor editor = prefs.edit();

            // Get Launch number
            long launch_count = prefs.getLong(APP_RATER_PREFERENCE_LAUNCH_COUNT, 0) + 1;

            // Save new launchCount in Shared Preferences
            editor.putLong(APP_RATER_PREFERENCE_LAUNCH_COUNT, launch_count);

            // Check if launch counter reach criteria
            if (launch_count >= limitLaunches) {
                // Reset launch counter
                editor.putLong(APP_RATER_PREFERENCE_LAUNCH_COUNT, 0);
                // Shows rate dialog

                showRateDialogCustomText();
            }

            // Runs after the dialog is shown, but the reset to 0 is already staged in this editor.
            // Button clicks write through a separate editor, so the two do not overwrite each
            // other's keys.
            editor.commit();
        }
    }

    /**
     * Method that shows the rate dialog with a custom text.
     *
     */
    public void showRateDialogCustomText() {
        // show() is called on the dialog built from this Context, so it needs to be a Context that
        // can display a dialog.
        final Context context = mBuilder.mContext;
        SharedPreferences prefs = context.getSharedPreferences(
                APP_RATER_PREFERENCE, Context.MODE_PRIVATE);
        // Passed into the button listeners, which commit their own changes when clicked.
        final SharedPreferences.Editor editor = prefs.edit();


        AlertDialog.Builder builder;
        // Check if is set custom design for AlertDialog
        if(mBuilder.mDialogStyle != -1) {
            // A value of -1 means the default AlertDialog theme.
            builder = new AlertDialog.Builder(context, mBuilder.mDialogStyle);
        }else{
            builder = new AlertDialog.Builder(context);
        }

        //Check if is set custom message
        String message = (TextUtils.isEmpty(mBuilder.mText))?            // If text is null
                context.getResources().getString(R.string.app_rater_text,    // Getting text
                        context.getResources().getString(R.string.app_name))
                : mBuilder.mText;                                       // Text already set


        // A value of -1 falls back to the launcher icon.
        if(mBuilder.mIcon != -1) {
            builder.setIcon(mBuilder.mIcon);
        }else{
            builder.setIcon(R.drawable.ic_launcher);
        }
        final RatingBar rating;
        if(mBuilder.mStyleBar != -1) {
            // The style is applied through a themed Context. A defStyleAttr of 0 means no other
            // default style attribute is consulted.
            rating = new RatingBar(new ContextThemeWrapper(context, mBuilder.mStyleBar),
                    null, 0);
        }else{
            rating = new RatingBar(context);
        }
        // Build and show the dialog
        createRateDialog(context, editor, builder, message, rating).show();
    }

    /**
     * @return The created dialog
     */
    private AlertDialog createRateDialog(final Context context, final SharedPreferences.Editor editor, AlertDialog.Builder builder, String message, final RatingBar rating) {
        // Posted so that the layout params and star settings are applied once the bar is attached
        // inside the dialog.
        rating.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                rating.setLayoutParams(params);
                // A max of 5 with step 1 limits the rating to whole stars from 0 to 5.
                rating.setMax(5);
                rating.setStepSize(1);
                // Set number of stars
                rating.setNumStars(5);
            }
        });

        builder.setView(rating);
        builder.setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(mBuilder.mCancelable)
                .setPositiveButton(
                        context.getResources().getString(R.string.apprater_accept),
                        new DialogInterface.OnClickListener() {

                            // The never-show flag is stored whatever the rating. Only a rating of
                            // 4 or 5 opens the store page.
                            public void onClick(DialogInterface dialog, int id) {
                                /* Do not anymore show the dialog */
                                editor.putBoolean(APP_RATER_PREFERENCE_NO_SHOW_AGAIN, true);
                                editor.commit();

                                // Check if RatingBar is at least four
                                if (rating.getRating() >= 4) {
                                    // Check if there is internet and show toast if there is not
                                    if (checkInternetConnectionToast(context, true, context.getResources().getString(R.string.error_network))) {
                                        // The store URL is the fixed prefix followed by this app's
                                        // package name. It opens only when the connectivity check
                                        // passed; otherwise the network-error toast has already
                                        // been shown.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse(APP_RATER_STORE_URL
                                                        + context.getPackageName())));
                                    }

                                    // Otherwise show a toast thanking the feedback
                                } else {
                                    Toast.makeText(context,
                                            R.string.apprater_rating_thanks,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                .setNeutralButton(
                        context.getResources().getString(R.string.apprater_later),
                        new DialogInterface.OnClickListener() {
                            // Nothing is stored here. The counter was already reset to 0, so the
                            // dialog returns after another limitLaunches launches.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Dismiss the dialog */
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(R.string.apprater_never),
                        new DialogInterface.OnClickListener() {
                            // Same effect on the preferences as the accept button, but with no
                            // rating check and no store link.
                            public void onClick(DialogInterface dialog, int id) {
                                /* Do not anymore show the dialog */
                                if (editor != null) {
                                    editor.putBoolean(APP_RATER_PREFERENCE_NO_SHOW_AGAIN, true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        });
        // Create dialog
        final AlertDialog alert = builder.create();

        // Apply custom styles and typefaces
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            // The buttons and text views are only reachable after the dialog is shown, so all
            // styling happens here.
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button neutralBtn = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

                // Change positive button font
                if(mBuilder.mPositiveButtonStyle != 0) {
                    // Style fields use 0 to mean that no style was set. Typeface fields use null.
                    positiveBtn.setTextAppearance(context, mBuilder.mPositiveButtonStyle);
                }

                // Change neutral button font
                if(mBuilder.mNeutralButtonStyle != 0) {
                    neutralBtn.setTextAppearance(context, mBuilder.mNeutralButtonStyle);
                }

                // Change negative button font
                if(mBuilder.mNegativeButtonStyle != 0) {
                    negativeBtn.setTextAppearance(context, mBuilder.mNegativeButtonStyle);
                }

                // Set typeface if there is one
                if (mBuilder.mPositiveButtonTypeface != null) {
                    positiveBtn.setTypeface(mBuilder.mPositiveButtonTypeface);
                }

                // Set typeface if there is one
                if (mBuilder.mNeutralButtonTypeface != null) {
                    neutralBtn.setTypeface(mBuilder.mNeutralButtonTypeface);
                }

                // Set typeface if there is one
                if (mBuilder.mNegativeButtonTypeface != null) {
                    negativeBtn.setTypeface(mBuilder.mNegativeButtonTypeface);
                }

                // These ids come from the dialog's own layout and may be missing, hence the null
                // checks.
                TextView title = (TextView) alert.findViewById(R.id.alertTitle);
                TextView tv = (TextView) alert.findViewById(android.R.id.message);
                // Check is title is null
                if(title != null) {
                    // Set style of the title
                    if (mBuilder.mTitleStyle != 0) {
                        title.setTextAppearance(context, mBuilder.mTitleStyle);
                    }

                    // Set typeface if there is one
                    if (mBuilder.mTitleTypeface != null) {
                        title.setTypeface(mBuilder.mTitleTypeface);
                    }
                }
                // Check if tv is null
                if(tv != null) {
                    // Set style of the message
                    if (mBuilder.mMessageStyle != 0) {
                        tv.setTextAppearance(context, mBuilder.mMessageStyle);
                    }

                    // Set typeface if there is one
                    if (mBuilder.mMessageTypeface != null) {
                        tv.setTypeface(mBuilder.mMessageTypeface);
                    }

                    // Set layout params to the message
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    // Margin to one line more comfortable
                    layoutParams.topMargin = 20;
                    // The margins are in raw pixels, so their visual size changes with screen
                    // density.
                    layoutParams.bottomMargin = 20;
                    tv.setLayoutParams(layoutParams);
                    // Change spacelines
                    tv.setLineSpacing(0, 1.2f);
                }

            }
        });

        // Set cancelable to the request
        alert.setCancelable(mBuilder.mCancelable);

        // The caller is responsible for showing the dialog.
        return alert;
    }

    /**
     * Method that check the network connection and show one toast if there is not
     */
    private boolean checkInternetConnectionToast(final Context context, boolean showToast,
                                                 String message) {
        // Returns true only when an active network exists and is both connected and available. All
        // three failure cases show the same long toast when showToast is set.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check network connection
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Show toast if there is no connection
        if (activeNetwork == null) {
            if (showToast)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
            // Show toast if the connection is not available
        } else if (!activeNetwork.isConnected()) {
            if (showToast)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
            // Show toast if the connection is not available
        } else if (!activeNetwork.isAvailable()) {
            if (showToast)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Return true that the network connection is available
            return true;
        }
    }


    // Builder to set the owner fields
    public static class Builder {
        private int mIcon, mStyleBar, mDialogStyle, mTitleStyle,
        mMessageStyle, mPositiveButtonStyle, mNegativeButtonStyle,
        mNeutralButtonStyle;

        private Typeface mTitleTypeface, mMessageTypeface, mPositiveButtonTypeface,
                mNegativeButtonTypeface, mNeutralButtonTypeface;

        private String mText;
        private int mLimitLaunches;
        /**
         * The dialog is not cancelable unless setCancelable(true) is called.
         */
        private boolean mCancelable = false;
        private Context mContext;

        /**
         * limitLaunches is the number of init() calls counted before the dialog is shown.
         */
        public Builder(Context context, int limitLaunches){
            this.mContext = context;
            this.mLimitLaunches = limitLaunches;
            this.mStyleBar = -1;
        }

        public Builder setDialogStyle(int dialogStyle) {
            this.mDialogStyle = dialogStyle;
            return this;
        }

        public Builder setStyleBar(int styleBar) {
            this.mStyleBar = styleBar;
            return this;
        }

        public Builder setTitleStyle(int titleStyle) {
            this.mTitleStyle = titleStyle;
            return this;
        }

        public Builder setMessageStyle(int messageStyle) {
            this.mMessageStyle = messageStyle;
            return this;
        }

        public Builder setTitleTypeface(Typeface titleTypeface) {
            this.mTitleTypeface = titleTypeface;
            return this;
        }

        public Builder setPositiveButtonStyle(int positiveButtonStyle) {
            this.mPositiveButtonStyle = positiveButtonStyle;
            return this;
        }

        public Builder setNegativeButtonStyle(int negativeButtonStyle) {
            this.mNegativeButtonStyle = negativeButtonStyle;
            return this;
        }

        public Builder setNeutralButtonStyle(int neutralButtonStyle) {
            this.mNeutralButtonStyle = neutralButtonStyle;
            return this;
        }

        public Builder setMessageTypeface(Typeface messageTypeface) {
            this.mMessageTypeface = messageTypeface;
            return this;
        }

        public Builder setPositiveButtonTypeface(Typeface positiveButtonTypeface) {
            this.mPositiveButtonTypeface = positiveButtonTypeface;
            return this;
        }

        public Builder setNegativeButtonTypeface(Typeface negativeButtonTypeface) {
            this.mNegativeButtonTypeface = negativeButtonTypeface;
            return this;
        }

        public Builder setNeutralButtonTypeface(Typeface neutralButtonTypeface) {
            this.mNeutralButtonTypeface = neutralButtonTypeface;
            return this;
        }

        public Builder setMessage(String text) {
            this.mText = text;
            return this;
        }

        public Builder setIcon(int icon) {
            this.mIcon = icon;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public TPAppRater build(){
            return new TPAppRater(this);
        }
    }
}
