/*
 * Static helpers for an Android app: persisted flags and settings, bitmap encoding and blurring,
 * device and screen details, update and version checks, styled snackbars and settings intents.
 * Most helpers fetch the application context from ContextProvider and return a fallback (false,
 * nothing saved) when it is null rather than failing. Boolean flags and the stored app version
 * live in one private SharedPreferences file, while language and installed-app data go through
 * TPSettingsUtils. The mutable soundActive field is shared by setSoundActive and playSound. Every
 * snackbar overload that takes an Activity resolves its content view and delegates to the matching
 * View overload, and the action variants all end in the five-argument one.
 */
package pt.android.fcporto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.wearable.Asset;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.android.fcporto.BuildConfig;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.ErrorModel;
import pt.android.fcporto.models.InstalledAppsModel;
import pt.android.fcporto.models.ResponseError;
import pt.fenvenor.utils.TPSettingsUtils;

public class Utils {
    /**
     * Every direct SharedPreferences read and write in this class opens this file in private mode,
     * so keys written by one method are visible to the others here.
     */
    private static final String PREFERENCES_NAME = "fcpPreferences";
    private static final String PREFERENCES_VERSION = "app_version";
    /**
     * Captures the first three digit runs in order, with any characters (newlines too, via DOTALL)
     * allowed between them, so "3.2.7", "v3-2-7" and "3.2.7-beta" all yield 3, 2 and 7; fewer than
     * three runs means no match.
     */
    private static final Pattern VERSION_NAME_SEPARATOR = Pattern.compile("(\\d+).*?(\\d+).*?(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Weights that fold major, minor and patch into one comparable integer; ordering holds only
     * while minor and patch stay below 100, e.g. 3.2.7 becomes 30000 + 200 + 7 = 30207.
     */
    private static final int VERSION_CODE_MAJOR_POW = 10000;
    private static final int VERSION_CODE_MINOR_POW = 100;
    private static final float BLUR_RADIUS = 3;
    /**
     * Process-wide in-memory switch read by playSound; it starts true on each class load and is
     * only changed through setSoundActive, not reloaded from settings here.
     */
    private static boolean soundActive = true;

    /**
     * Copies the stream into memory in 16 KiB chunks until read returns -1; on an IOException any
     * partial data is dropped and an empty array is returned, so callers see failure and an empty
     * stream alike. The stream is left open for the caller to close.
     */
    public static byte[] getBuffer(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        try {
            int cnt;
            while ((cnt = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, cnt);
            }
            baos.flush();
        } catch (IOException e) {
            Log.e(Globals.TAG, "Get buffer throws exception.", e);
            return new byte[0];
        }
        return baos.toByteArray();
    }

    public static void saveNotificationPreference(boolean enabled, String prefId) {
        saveBooleanPreference(enabled, prefId);
    }

    /**
     * Drops the write silently when no application context is available; commit writes
     * synchronously on the calling thread.
     */
    private static void saveBooleanPreference(boolean value, String prefId) {
        Context context = ContextProvider.getAppContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefId, value).commit();
        edit.commit();
    }

    /**
     * Reads the global "notificationsEnable" flag, which defaults to true when never saved but
     * reads as false when there is no application context.
     */
    public static boolean getNotificationsPreference() {
        Context context = ContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("notificationsEnable", true);
    }

    /**
     * Without an application context this gives false; otherwise it gives the stored value, or
     * true when the key was never saved.
     */
    public static boolean getNotificationPreference(String prefId) {
        Context context = ContextProvider.getAppContext();
        return (context != null) && getBooleanPreference(prefId, true);
    }

    public static boolean getNotificationPreference(String prefId, boolean defaultValue) {
        return getBooleanPreference(prefId, defaultValue);
    }

    /**
     * Shared read path: the default only applies when a context exists, so with no context the
     * result is false even if preDefValue is true.
     */
    private static boolean getBooleanPreference(String prefId, boolean preDefValue) {
        Context context = ContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(prefId, preDefValue);
    }

    /**
     * Auto-streaming is on until the user turns it off, since the stored default is true.
     */
    public static boolean getAutoStreamPreference() {
        return getBooleanPreference("preferences_v3:streaming_connection", true);
    }

    public static void saveAutoStreamPreference(boolean value) {
        saveBooleanPreference(value, "preferences_v3:streaming_connection");
    }

    /**
     * One-way flag: it is only ever set to true, and the getter defaults to false, so the tutorial
     * counts as unseen until this runs once.
     */
    public static void saveChromecastTutorialPreference() {
        Context context = ContextProvider.getAppContext();
        if (context == null) {
           return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("chromecastTutorial", true);
        edit.commit();
    }

    public static boolean getChromecastTutorialPreference() {
        Context context = ContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("chromecastTutorial", false);
    }

    /**
     * Chooses a power-of-two decode divisor from the bounds in options (filled by a bounds-only
     * decode). Example: 4000x3000 with a request of 1000x750 halves to 2000x1500; 1500 > 750 and
     * 2000 > 1000 raise it to 2, then 750 > 750 fails, so 2 is returned and the image decodes at
     * 2000x1500, still no smaller than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            inSampleSize = 1;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        } else {
            // An image already within the requested size is decoded at full resolution.
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Changes the in-memory switch at once and persists it through the settings helper.
     */
    public static void setSoundActive(final Context context, boolean active) {
        soundActive = active;
        TPSettingsUtils.saveSoundEnabledSettings(context, soundActive);
    }

    public static void playSoundClick() {
        playSound(ContextProvider.getAppContext(), R.raw.clicksound);
    }

    /**
     * Each call creates its own player and releases it in the completion listener, so overlapping
     * sounds never share a player; when sound is off nothing is created.
     */
    public static void playSound(Context context, int sound) {
        if (soundActive) {
            MediaPlayer player = MediaPlayer.create(context, sound);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });

            player.start();
        }
    }

    /**
     * Compresses as JPEG at quality 100, so any transparency is lost; Base64.DEFAULT inserts line
     * breaks, which decodeBase64 accepts since it uses the same flag.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getBundleVersion() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Reports true only when versionName is strictly newer than the fixed baseline "3.2.7".
     * Example: "3.10.0" gives 30000 + 1000 + 0 = 31000 against 30207, so true; "3.2.7" equals the
     * baseline and gives false; "4.0" has only two digit runs, fails to match and gives false.
     */
    public static boolean isUpdateRequired(final String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }

        final Matcher versionMatcher = VERSION_NAME_SEPARATOR.matcher(versionName);
        final Matcher baseMatcher = VERSION_NAME_SEPARATOR.matcher("3.2.7");
        if (versionMatcher.find() && baseMatcher.find()) {
            if ((versionMatcher.group(1) != null && versionMatcher.group(2) != null && versionMatcher.group(3) != null)
                    && (baseMatcher.group(1) != null && baseMatcher.group(2) != null && baseMatcher.group(3) != null)) {

                int versionMajorValue = Integer.parseInt(versionMatcher.group(1)) * VERSION_CODE_MAJOR_POW;
                int versionMinorValue = Integer.parseInt(versionMatcher.group(2)) * VERSION_CODE_MINOR_POW;
                int versionPatchValue = Integer.parseInt(versionMatcher.group(3));
                int versionCode = versionMajorValue + versionMinorValue + versionPatchValue;

                int baseMajorValue = Integer.parseInt(baseMatcher.group(1)) * VERSION_CODE_MAJOR_POW;
                int baseMinorValue = Integer.parseInt(baseMatcher.group(2)) * VERSION_CODE_MINOR_POW;
                int basePatchValue = Integer.parseInt(baseMatcher.group(3));
                int baseCode = baseMajorValue + baseMinorValue + basePatchValue;

                return baseCode < versionCode;
            }
        }

        return false;
    }

    /**
     * Builds a Play Store market-scheme intent; FLAG_ACTIVITY_NEW_TASK lets it be started from a
     * non-Activity context such as the application context.
     */
    public static Intent getPlayStoreIntent(final String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appId));
        return intent;
    }

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceModel() {
        // The prefix check is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme
        // X1", while model "X1" gives "Acme X1" by joining the capitalized manufacturer with the
        // model.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }

        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is; null or empty input
     * becomes an empty string.
     */
    private static String capitalize(final String inline) {
        if (inline == null || inline.length() == 0) {
            return "";
        }

        char first = inline.charAt(0);
        if (Character.isUpperCase(first)) {
            return inline;
        }

        return Character.toUpperCase(first) + inline.substring(1);
    }

    /**
     * Message priority is a network error first, then a non-empty server message from the error
     * model, then the generic string; error itself must be non-null.
     */
    public static String getMessageFromRetrofit(final Context context, final ResponseError error) {
        String message = context.getString(R.string.error_generic);
        ErrorModel errorModel = error.getError();
        if (error.isNetworkError()) {
            message = context.getString(R.string.error_network);
        } else if (errorModel != null && !TextUtils.isEmpty(errorModel.getMessage())) {
            message = errorModel.getMessage();
        }

        return message;
    }

    /**
     * Any exception from listing or deleting, including in the recursion, is logged and swallowed,
     * so a partly cleared cache is possible.
     */
    public static void deleteCache(final Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            Log.e(Globals.TAG, "Delete cache throws an exception.", e);
        }
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories; it stops at the
     * first child that fails and returns false, otherwise it ends by deleting dir itself, so the
     * cache directory is removed too.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        } else if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteDir(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * PNG keeps the bitmap lossless (quality is ignored for PNG) before wrapping the bytes as a
     * Wearable Asset.
     */
    public static Asset createAssetFromBitmap(final Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Display.getSize reports the size available to the app, which can exclude system decorations
     * such as the navigation bar.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Context variant for callers without an Activity; it looks up the window manager as a system
     * service.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Maps the exact densityDpi bucket to its resource qualifier name; any value not listed, such
     * as an intermediate density, falls through to "xxhdpi" together with DENSITY_XXHIGH.
     */
    public static String getDeviceDensity() {
        String density;
        int densityInt = ContextProvider.getAppContext().getResources().getDisplayMetrics().densityDpi;
        switch(densityInt) {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            default:
                density = "xxhdpi";
                break;
        }

        return density;
    }

    /**
     * screenBrightness takes 0 to 1 for this window only; a negative value hands control back to
     * the system setting.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Decodes the Base64 image, then blurs it with RenderScript's intrinsic blur and copies the
     * result back into the same bitmap; if any RenderScript step throws, the unblurred bitmap is
     * returned instead.
     */
    public static Bitmap decodeWithBlur(String input) {
        Bitmap bitmap = Utils.decodeBase64(input);
        try {
            RenderScript rs = RenderScript.create(ContextProvider.getAppContext());
            Allocation input_blur = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input_blur.getType());

            // U8_4 is the four-byte RGBA element matching ARGB_8888 pixels; the intrinsic only
            // accepts radii above 0 and up to 25, and 3 lies within that range.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(BLUR_RADIUS);
            script.setInput(input_blur);
            script.forEach(output);
            output.copyTo(bitmap);
        } catch (Exception e) {
            Log.e(Globals.TAG, "Exception thrown decoding an image with blur.", e);
        }

        return bitmap;
    }

    /**
     * Shows a short snackbar message
     *
     * @param view  The current view
     * @param message The message that you want to show in the snackbar
     */
    public static void showSnackbar(View view, final String message) {
        if (view == null) {
            Log.e(Globals.TAG, "The given view was null while showing the snackbar = " + message);
            return;
        }

        // Styles both the message and the action text views with the app fonts and shared text
        // size, even though this overload sets no action.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(ResourcesCompat.getFont(tv.getContext(), R.font.roboto_regular));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.common_snackbar_text_size));

        tv = snackbar.getView().findViewById(R.id.snackbar_action);
        tv.setTypeface(ResourcesCompat.getFont(tv.getContext(), R.font.roboto_bold));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.common_snackbar_text_size));
        snackbar.show();
    }

    /**
     * Shows a short snackbar message
     *
     * @param activity  The current activity
     * @param message The message that you want to show in the snackbar
     */
    public static void showSnackbar(Activity activity, final String message) {
        if (activity == null) {
            Log.e(Globals.TAG, "The activity was null while showing the snackbar = " + message);
            return;
        }

        // android.R.id.content is the root of the activity's content, which serves as the anchor
        // for Snackbar.make.
        showSnackbar(activity.findViewById(android.R.id.content), message);
    }

    public static void showSnackbar(View view, final String message, final String action, View.OnClickListener listener) {
        if (view == null) {
            Log.e(Globals.TAG, "The given view was null while showing the snackbar = " + message + " with action = " + action);
            return;
        }

        // Fills in the short duration and delegates to the five-argument overload, which repeats
        // the null check for direct callers.
        showSnackbar(view, message, action, listener, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackbar(View view, final String message, final String action, View.OnClickListener listener, int duration) {
        if (view == null) {
            Log.e(Globals.TAG, "The given view was null while showing the snackbar = " + message + " with action = " + action + " and duration = " + duration);
            return;
        }

        // Adds the action button and tints it with the accent colour before applying the same
        // fonts and text size as the message-only overload.
        Snackbar snackbar = Snackbar.make(view, message, duration).setAction(action, listener).setActionTextColor(view.getResources().getColor(R.color.colorAccent));
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(ResourcesCompat.getFont(tv.getContext(), R.font.roboto_regular));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.common_snackbar_text_size));

        tv = snackbar.getView().findViewById(R.id.snackbar_action);
        tv.setTypeface(ResourcesCompat.getFont(tv.getContext(), R.font.roboto_bold));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.common_snackbar_text_size));
        snackbar.show();
    }

    public static void showSnackbar(Activity activity, final String message, final String action, View.OnClickListener listener) {
        if (activity == null) {
            Log.e(Globals.TAG, "The activity was null while showing the snackbar = " + message);
            return;
        }

        showSnackbar(activity.findViewById(android.R.id.content), message, action, listener);
    }

    public static void showSnackbar(Activity activity, final String message, final String action, View.OnClickListener listener, int duration) {
        if (activity == null) {
            Log.e(Globals.TAG, "The activity was null while showing the snackbar = " + message);
            return;
        }

        showSnackbar(activity.findViewById(android.R.id.content), message, action, listener, duration);
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale. Example: 48 px at a
     * scaledDensity of 3 gives 16 sp.
     */
    public static float pixelsToSp(float px) {
        float scaledDensity = ContextProvider.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Keeps the first two characters of the device language and writes them to the
     * "preferences_v2:language" setting only when none is stored or the stored value differs
     * ignoring case; e.g. "pt" stored and "PT" current causes no write.
     */
    public static void commitDeviceLanguageToParse() {
        String deviceLanguage = "";
        if (!TextUtils.isEmpty(Utils.getLanguage())) {
            deviceLanguage = Utils.getLanguage().substring(0, 2);
        }

        String cache = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:language", String.class);
        if (TextUtils.isEmpty(cache) || !TextUtils.equals(cache.toLowerCase(), deviceLanguage.toLowerCase())) {
            TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:language", deviceLanguage);
        }
    }

    /**
     * Compares the stored version with BuildConfig.VERSION_CODE. On first run or after an upgrade it
     * stores that code and returns true, so it reports a change only once per version.
     */
    public static boolean checkIfAppVersionDiffers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int appVersion = BuildConfig.VERSION_CODE;
        // A missing entry reads as -1, which differs from any build's version code, so the first
        // run also counts as a change.
        if (appVersion != prefs.getInt(PREFERENCES_VERSION, -1)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(PREFERENCES_VERSION, appVersion);
            edit.commit();

            return true;
        }

        return false;
    }

    /**
     * Truncates the current time to the start of its hour in the default time zone and returns the
     * epoch milliseconds as a string, so every call within the same hour gives the same value.
     */
    public static String getTimestampForCurrentHour() {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date(currentTimeMillis);
        calendar.setTime(currentDate);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Returns a ConnectivityManager TYPE_* constant for the active network, or -1 when there is
     * none.
     */
    public static int getConnectivityType() {
        final ConnectivityManager connMgr = (ConnectivityManager) ContextProvider.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null
                ? connMgr.getActiveNetworkInfo().getType()
                : -1;
    }

    /**
     * The uri argument is used as a package name; getPackageInfo throws NameNotFoundException when
     * it is not installed, which maps to false.
     */
    public static boolean checkIfAppInstalled(final PackageManager packageManager, final String uri) {
        try {
            packageManager.getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Picks the suffix from the last decimal digit only: 22 ends in 2 and gets the second suffix,
     * 5 and 0 get the generic one.
     */
    public static String getOrdinalFor(final Context context, final int position) {
        int lastDigit = position % 10;

        Resources resources = context.getResources();
        switch (lastDigit) {
            case 1:
                return String.valueOf(position).concat(resources.getString(R.string.competitions_list_item_team_position_first));
            case 2:
                return String.valueOf(position).concat(resources.getString(R.string.competitions_list_item_team_position_second));
            case 3:
                return String.valueOf(position).concat(resources.getString(R.string.competitions_list_item_team_position_third));
            default:
                return String.valueOf(position).concat(resources.getString(R.string.competitions_list_item_team_position_others));
        }
    }

    /**
     * Persists the list under "preferences_v3:installed_apps" through the settings helper;
     * getInstalledApps reads the same key.
     */
    public static void updateInstalledApps(Context context, List<InstalledAppsModel> installedApps) {
        TPSettingsUtils.saveObjectToSettings(context,
                "preferences_v3:installed_apps",
                installedApps);
    }

    /**
     * The anonymous TypeToken subclass captures the generic List element type so the helper can
     * rebuild typed InstalledAppsModel entries.
     */
    public static ArrayList<InstalledAppsModel> getInstalledApps(Context context) {
        return TPSettingsUtils.getObjectFromSettingsByType(context,
                "preferences_v3:installed_apps",
                new TypeToken<List<InstalledAppsModel>>(){}.getType());
    }

    /**
     * On Lollipop and later this targets the app's notification screen, passing the package
     * through the official extra on Oreo and through "app_package" and "app_uid" on earlier
     * releases; if no activity can handle it, or on older releases, it falls back to the app
     * details screen.
     */
    public static Intent getOpenSettingsNotificationsIntent(final Context context) {
        if (BuildUtils.hasLollipop()) {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            if (BuildUtils.hasOreo()) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }

            if (isIntentSupported(context, intent)) {
                return intent;
            }
        }

        return getOpenSettingsIntent(context);
    }

    private static Intent getOpenSettingsIntent(final Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * An empty result means startActivity would throw ActivityNotFoundException, which is why the
     * caller checks this before returning the intent.
     */
    private static boolean isIntentSupported(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();

        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    public static String getBundleIdentifier() {
        return "pt.android.fcporto";
    }
}
