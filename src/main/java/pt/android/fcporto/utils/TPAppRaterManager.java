/*
 * Builds the app-rating prompt from a fixed set of resources: the launcher icon, a message string,
 * two style resources and two Roboto font faces, with Globals.APP_RATER_LIMIT_COUNT passed to the
 * builder.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.views.TPAppRater;

public class TPAppRaterManager {

    /**
     * The private constructor stops instantiation, so only the static factory is used.
     */
    private TPAppRaterManager() {}

    public synchronized static TPAppRater getAppRaterInstance(Context context) {
        // Fonts are resolved from resources on each call; the bold face is reused for the title
        // and all three buttons, while the regular face is used only for the message.
        Typeface regularFont = ResourcesCompat.getFont(context, R.font.roboto_regular);
        Typeface boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold);
        // Builds a new rater on every call, so callers should keep the instance; synchronized only
        // serializes the build.
        return new TPAppRater.Builder(context, Globals.APP_RATER_LIMIT_COUNT)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(context.getResources().getString(R.string.app_rater_text))
                .setStyleBar(R.style.AppRaterStyle)
                .setMessageStyle(R.style.AppRaterStyle_Message)
                .setTitleTypeface(boldFont)
                .setMessageTypeface(regularFont)
                .setPositiveButtonTypeface(boldFont)
                .setNegativeButtonTypeface(boldFont)
                .setNeutralButtonTypeface(boldFont)
                .build();
    }
}
