package pt.android.fcporto.utils.stickers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks for the messaging app that takes the sticker packs.
 */
public class StickerValidator {

    private static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";

    /**
     * True when WhatsApp or WhatsApp Business is installed and enabled.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Either app is enough; the business one is checked only when the consumer one fails.
        return isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager)
                || isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // An installed but disabled app counts as missing. NameNotFoundException means the
            // package is not installed.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
