/*
 * Drives the settings tab of MainActivity and SettingsNotificationsActivity under Robolectric.
 * install registers a package in the shadow package manager so the app's checks find it installed,
 * and it must run before the tab is opened. openSettingsTab builds MainActivity, then switches to
 * the settings tab. The tests check the app rows and the pages each panel starts, that late
 * install results after the activity is destroyed are dropped, and that each notification switch
 * keeps its own stored value.
 */
package pt.android.fcporto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.Globals;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.settings.SettingsNotificationsActivity;
import pt.android.fcporto.settings.SettingsWebViewActivity;
import pt.android.fcporto.settings.StickerDetailsActivity;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPSettingsUtils;

/** The settings tab and the per-channel notification switches. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Both PackageInfo and its ApplicationInfo carry the name, because the shadow installs the
     * package from this info.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static MainActivity openSettingsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(1000);
        main.findViewById(R.id.navigation_settings).performClick();
        Host.settle(2000);
        return main;
    }

    /**
     * Reads the text of the view with the given id inside the app row at index.
     */
    private static String row(ViewGroup apps, int index, int id) {
        return ((TextView) apps.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTabShowsTheAppsAndOpensItsPages() throws Exception {
        Host.login("test-token-123", "123");
        install("org.example.clubtv");
        install("com.whatsapp");
        MainActivity main = openSettingsTab();

        // Club TV is installed, so its row offers Open; Club Museum is not, so it offers Install.
        assertEquals("Version 3.2.7", ((TextView) main.findViewById(R.id.appVersionLabel)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardAccount).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sponsorsImage).getVisibility());
        ViewGroup apps = main.findViewById(R.id.installedAppsContainer);
        assertEquals("Club TV", row(apps, 0, R.id.name));
        assertEquals("Open", row(apps, 0, R.id.installed));
        assertEquals("Club Museum", row(apps, 1, R.id.name));
        assertEquals("Install", row(apps, 1, R.id.installed));
        assertEquals(2, Utils.getInstalledApps(main).size());

        main.findViewById(R.id.termsPanel).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms and conditions", terms.getStringExtra("settings:title"));
        // The URL is the terms constant followed by the current locale.
        assertEquals(Globals.TERMS_AND_CONDITIONS + Utils.getLocale(), terms.getStringExtra("settings:loading_url"));

        main.findViewById(R.id.stickersPanel).performClick();
        assertEquals(StickerDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // One click turns the sound switch off, and the stored setting must change with it.
        main.findViewById(R.id.soundSwitch).performClick();
        assertFalse(TPSettingsUtils.isSoundEnabled(main));

        main.findViewById(R.id.logoutPanel).performClick();
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleSignOnActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra("extra_logout", false));
    }

    @Test
    public void installStateThatArrivesAfterLeavingIsDropped() throws Exception {
        install("org.example.clubtv");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(1000);
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_settings).performClick();
        // one task at a time, so the install checks are still queued when the rows are made
        ViewGroup apps = null;
        // Runs queued main-looper tasks one at a time, at most 5000, until the app rows exist.
        // This keeps the install results from being handled before the rows are made.
        for (int i = 0; i < 5000 && (apps == null || apps.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
            apps = main.findViewById(R.id.installedAppsContainer);
        }
        assertEquals(2, apps.getChildCount());
        // Gives pending install work time to post its results before the activity is paused,
        // stopped and destroyed. The settle after that runs those posts against the destroyed
        // activity, and they must not throw.
        Thread.sleep(300);
        controller.pause().stop().destroy();
        Host.settle(300);
    }

    @Test
    public void notificationSwitchesAreKeptPerChannel() {
        Activity first = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        first.findViewById(R.id.matchGoalsSwitch).performClick();
        // Preferences file fcpPreferences, key notificationsGoalsEnable, defaults to true, so
        // false here can only come from the click.
        assertFalse(first.getSharedPreferences("fcpPreferences", 0).getBoolean("notificationsGoalsEnable", true));

        // A fresh activity reads back the stored values: goals stay off, while campaigns, never
        // touched, stay on.
        Activity again = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.matchGoalsSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.campaignsSwitch)).isChecked());
    }
}
