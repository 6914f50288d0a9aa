package pt.fenvenor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Share sheets for text and e-mail.
 */
public class TPShareUtils {

    /**
     * Offers the text (with an optional subject) to any app that takes plain text.
     */
    public static void shareNative(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null subject is put as a null extra.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown even when a default app for plain text is set.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Opens an e-mail app on a new message to the address; subject and body may be null.
     */
    public static void shareEmailWithMailto(Context context, String email, String subject, String body, String chooserTitle) {
        // SENDTO with a mailto address limits the targets to e-mail apps; fromParts encodes the
        // address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
