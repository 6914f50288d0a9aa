/*
 * Shows the in-app notification categories, one switch per preference key, and is used by
 * SettingsFragment before Oreo. onCreate binds the views, installs the toolbar, then loads each
 * switch from Utils.getNotificationPreference before attaching its listener. Each toggle saves its
 * key through Utils.saveNotificationPreference and sends an analytics event whose third argument
 * names the category. The toolbar's built-in title is hidden, so the label is written into a
 * custom title view on resume, and the up arrow finishes the activity.
 */
package pt.android.fcporto.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.utils.Utils;

/**
 * All seven listeners follow one pattern; adding a category needs a view id, a preference key, a
 * listener and a line in each block of setContent.
 */
public class SettingsNotificationsActivity extends SuperActivity {

    /**
     * Holds the custom toolbar_title view written by setTitle, so it must be bound before onResume
     * runs.
     */
    private Toolbar mToolbar;

    private SwitchCompat switchAlertsApp;
    private SwitchCompat switchMatchStartEnd;
    private SwitchCompat switchMatchResults;
    private SwitchCompat switchMatchGoals;
    private SwitchCompat switchMatchEvents;
    private SwitchCompat switchCampaigns;
    private SwitchCompat switchStreaming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);

        initViews();
        setContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is a String, so this call resolves to the private setTitle(String) below
        // rather than Activity.setTitle(CharSequence).
        setTitle(getString(R.string.settings_notifications_label));
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        switchAlertsApp = (SwitchCompat) findViewById(R.id.alertsAppSwitch);
        switchMatchStartEnd = (SwitchCompat) findViewById(R.id.matchStartEndSwitch);
        switchMatchResults = (SwitchCompat) findViewById(R.id.matchResultsSwitch);
        switchMatchGoals = (SwitchCompat) findViewById(R.id.matchGoalsSwitch);
        switchMatchEvents = (SwitchCompat) findViewById(R.id.matchEventsSwitch);
        switchCampaigns = (SwitchCompat) findViewById(R.id.campaignsSwitch);
        switchStreaming = (SwitchCompat) findViewById(R.id.streamingSwitch);

        // setSupportActionBar must come before setupActionBar, or getSupportActionBar would return
        // null and the display options would be skipped.
        setSupportActionBar(mToolbar);
        setupActionBar();
    }

    private void setContent() {
        // Each switch is set before its listener is attached, so loading saved values does not
        // save them again or send analytics events.
        switchAlertsApp.setChecked(Utils.getNotificationPreference("notificationsAppAlertsEnable"));
        switchMatchStartEnd.setChecked(Utils.getNotificationPreference("notificationsMatchStartEndEnable"));
        switchMatchResults.setChecked(Utils.getNotificationPreference("notificationsMatchResultsEnable"));
        switchMatchGoals.setChecked(Utils.getNotificationPreference("notificationsGoalsEnable"));
        switchMatchEvents.setChecked(Utils.getNotificationPreference("notificationsEventsEnable"));
        // The campaigns key has no "Enable" suffix, unlike the others; saving it in its listener
        // uses the same string, so the two stay in step.
        switchCampaigns.setChecked(Utils.getNotificationPreference("notificationsCampaigns"));
        switchStreaming.setChecked(Utils.getNotificationPreference("notificationsStreamingEnable"));

        switchAlertsApp.setOnCheckedChangeListener(switchNotificationsAppAlertsCheckedListener);
        switchMatchStartEnd.setOnCheckedChangeListener(switchNotificationsMatchStartEndCheckedListener);
        switchMatchResults.setOnCheckedChangeListener(switchNotificationsMatchResultsCheckedListener);
        switchMatchGoals.setOnCheckedChangeListener(switchNotificationsMatchGoalsCheckedListener);
        switchMatchEvents.setOnCheckedChangeListener(switchNotificationsMatchEventsCheckedListener);
        switchCampaigns.setOnCheckedChangeListener(switchNotificationsCampaignsCheckedListener);
        switchStreaming.setOnCheckedChangeListener(switchNotificationsStreamingCheckedListener);
    }

    /**
     * The saved value is read back from the switch, which already equals isChecked when this runs.
     * The event label is "app_general", not the preference key.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsAppAlertsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchAlertsApp.isChecked(), "notificationsAppAlertsEnable");
            GAnalytics.sendEvent("Settings", switchAlertsApp.isChecked() ? "Enable Notification" : "Disable Notification", "app_general");
        }
    };

    /**
     * Key "notificationsMatchStartEndEnable" is stored and logged under the "match_start_end"
     * label.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsMatchStartEndCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchMatchStartEnd.isChecked(), "notificationsMatchStartEndEnable");
            GAnalytics.sendEvent("Settings", switchMatchStartEnd.isChecked() ? "Enable Notification" : "Disable Notification", "match_start_end");
        }
    };

    /**
     * Key "notificationsMatchResultsEnable" is stored and logged under the "match_results" label.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsMatchResultsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchMatchResults.isChecked(), "notificationsMatchResultsEnable");
            GAnalytics.sendEvent("Settings", switchMatchResults.isChecked() ? "Enable Notification" : "Disable Notification", "match_results");
        }
    };

    /**
     * Key "notificationsGoalsEnable" is stored and logged under the "match_goals" label.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsMatchGoalsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchMatchGoals.isChecked(), "notificationsGoalsEnable");
            GAnalytics.sendEvent("Settings", switchMatchGoals.isChecked() ? "Enable Notification" : "Disable Notification", "match_goals");
        }
    };

    /**
     * Key "notificationsEventsEnable" is stored and logged under the "match_events" label.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsMatchEventsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchMatchEvents.isChecked(), "notificationsEventsEnable");
            GAnalytics.sendEvent("Settings", switchMatchEvents.isChecked() ? "Enable Notification" : "Disable Notification", "match_events");
        }
    };

    private CompoundButton.OnCheckedChangeListener switchNotificationsCampaignsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchCampaigns.isChecked(), "notificationsCampaigns");
            GAnalytics.sendEvent("Settings", switchCampaigns.isChecked() ? "Enable Notification" : "Disable Notification", "campaigns");
        }
    };

    /**
     * Key "notificationsStreamingEnable" is stored and logged under the "streaming" label; this is
     * separate from the auto-stream preference set in SettingsFragment.
     */
    private CompoundButton.OnCheckedChangeListener switchNotificationsStreamingCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveNotificationPreference(switchStreaming.isChecked(), "notificationsStreamingEnable");
            GAnalytics.sendEvent("Settings", switchStreaming.isChecked() ? "Enable Notification" : "Disable Notification", "streaming");
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in setupActionBar; finishing returns to the
            // previous screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void setupActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }

        // The built-in title is hidden because the layout's own toolbar_title view shows the text
        // instead; the home icon is hidden while the up arrow stays.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
    }

    /**
     * Casts the view to TextView, so the toolbar layout must contain a toolbar_title TextView, or
     * this throws when onResume calls it.
     */
    private void setTitle(String title) {
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(title);
    }
}
