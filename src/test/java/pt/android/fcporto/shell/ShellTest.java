/*
 * Covers start-up and the main shell under Robolectric. It checks the application's push
 * registration and its data wipe on a version change, the splash timer, notification channels and
 * the dynamic shortcut. On the main screen it checks the tabs, the settings popup, analytics hits,
 * back handling and the stickers prompt. Time is advanced with Host.settle. Results are read
 * through shadows of started activities, the notification and shortcut managers, and shared
 * preferences. MainActivity's popupDisplayed field is static, so one test resets it by reflection
 * and another waits at its end so pending answers arrive inside it.
 */
package pt.android.fcporto.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.TargaryenApplication;
import pt.android.fcporto.club.squad.ClubFragment;
import pt.android.fcporto.feed.FeedFragment;
import pt.android.fcporto.feed.StickersAlertDialog;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.SettingsModel;
import pt.android.fcporto.settings.SettingsWebViewActivity;
import pt.android.fcporto.settings.StickerDetailsActivity;
import pt.android.fcporto.splash.SplashActivity;
import pt.android.fcporto.utils.UserUtils;
import pt.fenvenor.utils.TPSettingsUtils;

/** Bootstrap, splash, main shell, shortcuts, analytics. */
@RunWith(AppTestRunner.class)
public class ShellTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void applicationRegistersPushAndWipesDataOnVersionChange() throws Exception {
        // Reads the state left by the application's onCreate, which Robolectric runs before each
        // test: push user id 0, seven subscribed channels and stored version 205.
        assertEquals("0", Pushwoosh.getInstance().getUserId());
        assertEquals(7, ((List<?>) Pushwoosh.getInstance().getTags().getMap().get("Subscribed Channels")).size());
        assertEquals(205, mContext.getSharedPreferences("fcpPreferences", 0).getInt("app_version", 0));

        // A second cold start, reading the preferences from disk again, keeps the session.
        Host.login("test-token-123", "123");
        // Clearing ContextImpl's static prefs cache makes the next getSharedPreferences read the
        // file again. This shows the login survives on disk, not only in memory.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ((TargaryenApplication) mContext).onCreate();
        assertTrue(UserUtils.isLoggedIn());

        // The file and the older stored version (204 against 205) are expected to make the next
        // onCreate wipe app data. The push user id must still follow the signed-in user
        // afterwards.
        File old = new File(mContext.getFilesDir(), "old-version-data");
        assertTrue(old.createNewFile());
        mContext.getSharedPreferences("fcpPreferences", 0).edit().putInt("app_version", 204).commit();
        Host.login("test-token-123", "123");
        ((TargaryenApplication) mContext).onCreate();
        assertFalse(old.exists());
        assertEquals("123", Pushwoosh.getInstance().getUserId());
    }

    @Test
    public void splashOpensMainAfterTwoSecondsAndSetsChannelsAndShortcut() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The checks at 1800 ms and 2100 ms fall on either side of the two-second delay, so
        // together they pin its length.
        Host.settle(1800);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.settle(300);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NotificationManager nm = mContext.getSystemService(NotificationManager.class);
        // Eight channels are expected, with match_goals placed in the shared push group.
        assertEquals(8, nm.getNotificationChannels().size());
        assertEquals("fcporto_push_group", nm.getNotificationChannel("match_goals").getGroup());

        // The "fixture" shortcut opens the standings (club tab, classification page).
        ShortcutInfo fixture = mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("fixture", fixture.getId());
        // Uses the shortcut's own intent rather than a hand-built one, so this checks that the
        // shortcut carries what main needs to reach the club tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fixture.getIntent()).setup().get();
        Host.settle(500);
        ClubFragment club = (ClubFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_INDEX_MAIN_CLUB_FRAGMENT");
        assertEquals(1, ((ViewPager) club.getView().findViewById(R.id.club_viewpager)).getCurrentItem());
    }

    @Test
    public void splashLogoTapSkipsTheWaitOnceAndBackCancelsIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The logo tap starts main at once. An empty queue after the full delay shows the timer
        // does not start it a second time.
        splash.findViewById(R.id.splash_fcp_logo).performClick();
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        Host.settle(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back before the delay must cancel the timer, so nothing starts even after the time it
        // would have fired.
        left.onBackPressed();
        Host.settle(2500);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void mainShowsTabsStoreLinkSettingsPopupAndBack() throws Exception {
        // Set to false by reflection before the activity is built, so this test does not depend on
        // a value left in the static field.
        Field shown = MainActivity.class.getDeclaredField("popupDisplayed");
        shown.setAccessible(true);
        shown.set(null, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        BottomNavigationView nav = main.findViewById(R.id.main_bottom_navigation);
        assertEquals(R.id.navigation_feed, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG_INDEX_MAIN_FEED_FRAGMENT") instanceof FeedFragment);

        // Settings are stored, then the popup opens after its delay (5 s in the stand-in's data).
        Host.settle(1000);
        SettingsModel settings = TPSettingsUtils.getObjectFromSettings(main, "preferences_v2:settings", SettingsModel.class);
        assertEquals("Season tickets", settings.getPopup().getTitle());
        assertNull(shadow.getNextStartedActivity());
        Host.settle(5000);
        // The popup is expected to start for a result with request code 901, carrying the title
        // and a page URL from the stored settings.
        ShadowActivity.IntentForResult popup = shadow.getNextStartedActivityForResult();
        assertEquals(901, popup.requestCode);
        assertEquals(SettingsWebViewActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals("Season tickets", popup.intent.getStringExtra("settings:title"));
        assertTrue(popup.intent.getStringExtra("settings:loading_url").endsWith("/pages/season-tickets"));

        // The hit count is taken before the click, so hits.get(sent) is the first hit the tab
        // change produced.
        int sent = GoogleAnalytics.getInstance(main).getHits().size();
        main.findViewById(R.id.navigation_member).performClick();
        Host.settle(300);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(main).getHits();
        assertEquals("PersonalArea/NoLogin", hits.get(sent).get("screen"));

        // The store tab is expected to open an external VIEW intent without becoming the selected
        // tab, so the member tab stays selected.
        main.findViewById(R.id.navigation_store).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("store.html?v=2&lang="));
        assertEquals(R.id.navigation_member, nav.getSelectedItemId());

        // The first back is expected to return to the feed tab, and only the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals(R.id.navigation_feed, nav.getSelectedItemId());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void stickersPromptShowsUntilAnswered() throws Exception {
        // Installing a package with this name in the shadow package manager is what main is
        // expected to check before showing the stickers prompt.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(mContext.getPackageManager()).installPackage(whatsApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(StickersAlertDialog.TAG);
        dialog.getView().findViewById(R.id.installStickersButton).performClick();
        // The install button is expected to record shown_dialog and open the sticker details. That
        // saved flag is why a second main screen shows no prompt.
        assertTrue(mContext.getSharedPreferences("whatsapp_stickers", 0).getBoolean("shown_dialog", false));
        assertEquals(StickerDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(StickersAlertDialog.TAG));
        // Both screens' settings answers land here, not in the next test (the popup flag is static).
        Host.settle(1000);
    }
}
