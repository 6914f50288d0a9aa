/*
 * Hosts the bottom navigation: each tab maps to a BaseFragment that is created once, then hidden
 * and shown instead of being replaced. A tab's position comes from its menu order and is used both
 * as the key in mFragmentsByPosition and as the only entry in mFragmentsStack. Deep link intents
 * from onCreate and onNewIntent select a tab, may open an extra activity, and are passed on to the
 * current fragment. While resumed, a main-thread Handler refetches settings on a timer and may
 * later open a popup page built from the saved settings.
 */
package pt.android.fcporto.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.calendar.CalendarActivity;
import pt.android.fcporto.club.squad.ClubFragment;
import pt.android.fcporto.feed.FeedFragment;
import pt.android.fcporto.feed.StickersAlertDialog;
import pt.android.fcporto.feed.adapters.FeedAdapter;
import pt.android.fcporto.member.MemberFragment;
import pt.android.fcporto.member.tickets.TicketDetailsActivity;
import pt.android.fcporto.models.PopUpModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.SettingsModel;
import pt.android.fcporto.settings.SettingsFragment;
import pt.android.fcporto.settings.SettingsWebViewActivity;
import pt.android.fcporto.settings.StickerDetailsActivity;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.utils.stickers.StickerValidator;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.utils.TPSettingsUtils;

public class MainActivity extends SuperActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String SHARED_PREFS_WHATSAPP_STICKERS = "whatsapp_stickers";
    private static final String SHARED_PREFS_WHATSAPP_STICKERS_SHOWN_KEY = "shown_dialog";

    /**
     * Static, so a popup is scheduled at most once per process even across new activity instances.
     */
    private static boolean popupDisplayed = false;

    private BottomNavigationView bottomNavigation;
    /**
     * Lookup by menu order; rebuilt empty on each onCreate, and fragments restored by the system
     * are found again by tag in navigateToFragment.
     */
    private SparseArray<BaseFragment> mFragmentsByPosition;
    private BaseFragment mCurrentFragment;
    /**
     * Holds at most one entry, because addSelectedFragmentToMyBackstack pops before each push.
     */
    private Stack<Integer> mFragmentsStack = new Stack<>();
    /**
     * Starts at -1 so the first selection never counts as a reselection.
     */
    private int mCurrentSelectedPosition = -1;

    /**
     * Message 0 refreshes settings and re-arms itself; message 1 opens the popup page. Both run on
     * the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                refreshSettings();
            else if (msg.what == 1) {
                if (TPNetworkUtils.checkInternetConnectionToast(MainActivity.this, false, "")) {
                    Intent intent = new Intent(MainActivity.this, SettingsWebViewActivity.class);
                    // Reads the settings that refreshSettings saved before it scheduled this
                    // message, so getPopup is read from the same data that scheduled it.
                    SettingsModel settingsModel = TPSettingsUtils.getObjectFromSettings(MainActivity.this, "preferences_v2:settings", SettingsModel.class);
                    intent.putExtra("settings:loading_url", settingsModel.getPopup().getUrl());
                    intent.putExtra("settings:link", settingsModel.getPopup().getLink());
                    intent.putExtra("settings:title", settingsModel.getPopup().getTitle());
                    startActivityForResult(intent, Globals.CHILD_ACTIVITY_RESULT);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentsByPosition = new SparseArray<>(5);
        bottomNavigation = findViewById(R.id.main_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        showWhatsAppStickersDialog();
        if (savedInstanceState == null) {
            showFirstItem();
        } else {
            // Selecting the restored item runs onNavigationItemSelected again, which rebuilds the
            // fragment map and stack.
            bottomNavigation.setSelectedItemId(savedInstanceState.getInt("current_menu_item_id"));
        }

        // Runs after a tab is selected, so a deep link's own tab choice overrides the restored or
        // default one.
        handleIntent(getIntent(), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_menu_item_id", bottomNavigation.getSelectedItemId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Globals.FEED_ITEM_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
            Utils.showSnackbar(this, getString(R.string.feed_item_video_error));
        } else if (requestCode == FeedAdapter.FEED_START_SESSION_REQUEST_CODE && resultCode == RESULT_OK) {
            // A FEED_START_SESSION_REQUEST_CODE result from a child activity refreshes the feed and
            // returns to the feed tab.
            EventBus.getDefault().post(new MessageEvent("Refresh Feed", MessageEvent.REFRESH_FEED));
            showFirstItem();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this deep link.
        setIntent(intent);
        handleIntent(intent, true);
    }

    private void showFirstItem() {
        bottomNavigation.setSelectedItemId(R.id.navigation_feed);
    }

    private void handleIntent(Intent intent, boolean isFromOnNewIntent) {
        Uri uri = intent.getData();
        // bottomNavigation is checked because setSelectedItemId below needs it to exist.
        if (bottomNavigation == null || uri == null)
            return;

        String host = uri.getHost();
        String scheme = uri.getScheme();
        // Only URIs whose scheme equals the push scheme, ignoring case, and that have a non-empty
        // host are handled.
        if (host == null || TextUtils.isEmpty(host) || scheme == null || !scheme.equalsIgnoreCase(Globals.PUSH_SCHEME))
            return;

        // The tickets and calendar cases start an extra activity and then fall through to select
        // their tab.
        switch (host) {
            case Globals.PUSH_SCHEME_ID_TICKETS:
                Intent intentInvoice = new Intent(this, TicketDetailsActivity.class);
                intentInvoice.setData(uri);
                startActivity(intentInvoice);
                // Falls through: the member tab is selected as well
            case Globals.PUSH_SCHEME_ID_DRAGON_SEAT:
            case Globals.PUSH_SCHEME_ID_PROFILE:
            case Globals.PUSH_SCHEME_ID_VOUCHERS:
                // setSelectedItemId calls onNavigationItemSelected right away, which updates
                // mCurrentFragment before the check below.
                bottomNavigation.setSelectedItemId(R.id.navigation_member);
                break;
            case Globals.PUSH_SCHEME_ID_CALENDAR:
                Intent calendarIntent = new Intent(this, CalendarActivity.class);
                // The last path segment is passed as the sport, e.g. a URI ending in a segment
                // named football passes football.
                calendarIntent.putExtra("calendar:selected_sport", uri.getLastPathSegment());
                startActivity(calendarIntent);
                // Falls through: the club tab is selected as well
            case Globals.PUSH_SCHEME_ID_FIXTURES:
            case Globals.PUSH_SCHEME_ID_CLASSIFICATION:
            case Globals.PUSH_SCHEME_ID_SQUAD:
                bottomNavigation.setSelectedItemId(R.id.navigation_club);
                break;
            default:
                break;
        }

        // Unknown hosts skip tab selection but still reach the currently shown fragment here.
        if (mCurrentFragment instanceof DeepLinkHandling) {
            ((DeepLinkHandling) mCurrentFragment).handleDeepLinkData(uri, isFromOnNewIntent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_store) {
            if (TPSettingsUtils.isSoundEnabled(this)) {
                Utils.playSoundClick();
            }

            // Returning false keeps the bottom bar on the previous tab, since the store opens in a
            // browser tab, not a fragment.
            CustomTabsUtils.launchUrl(this, String.format("https://files.club-app.example/pages/store/store.html?v=2&lang=%1$s", getString(R.string.app_lang)));

            return false;
        }

        // The item's order, not its id, is the position key used throughout.
        return navigateToFragment(item.getOrder(), item.getItemId());
    }

    private boolean navigateToFragment(int pos, int menuItemId) {
        // Returning false leaves the selection unchanged; the shown fragment is only told it was
        // tapped again.
        if (pos == mCurrentSelectedPosition) {
            mCurrentFragment.reselected();
            return false;
        }

        if (TPSettingsUtils.isSoundEnabled(this)) {
            Utils.playSoundClick();
        }

        String tag = getItemTag(menuItemId);
        // The position is recorded before the fragment is known to exist.
        mCurrentSelectedPosition = pos;
        BaseFragment fragment = mFragmentsByPosition.get(pos);
        if (fragment == null) {
            // Reuses a fragment the fragment manager still holds under this tag, e.g. after the
            // activity was recreated, instead of creating a duplicate.
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = getFragment(menuItemId);
            }
            mFragmentsByPosition.put(pos, fragment);
            if (fragment == null) {
                return false;
            }

            if (fragment.isAdded()) {
                // A found fragment may already be added but hidden, so it is shown rather than
                // added a second time.
                showFragment(fragment, tag, false);
            } else {
                addFragment(fragment, tag, false, false);
            }
        } else {
            showFragment(fragment, tag, false);
        }

        // Hides the previously shown fragment and records the new position as the only entry.
        addSelectedFragmentToMyBackstack(mCurrentSelectedPosition);
        mCurrentFragment = fragment;
        return true;
    }

    private void addSelectedFragmentToMyBackstack(int pos) {
        // The stack's last element is the previous position, so this hides the old tab's fragment
        // before the new one is recorded.
        if (mFragmentsStack.size() > 0) {
            hideFragment(mFragmentsStack.lastElement());
            mFragmentsStack.pop();
        }
        mFragmentsStack.add(pos);
    }

    private void showWhatsAppStickersDialog() {
        if (!StickerValidator.isWhatsAppInstalled(this)) return;

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_WHATSAPP_STICKERS, MODE_PRIVATE);
        // The flag is set by either button, so the dialog appears until the user answers it once.
        if (!sharedPreferences.getBoolean(SHARED_PREFS_WHATSAPP_STICKERS_SHOWN_KEY, false)) {
            StickersAlertDialog.newInstance().setButtonsClickListener(() -> {
                sharedPreferences.edit().putBoolean(SHARED_PREFS_WHATSAPP_STICKERS_SHOWN_KEY, true).apply();
                StickerDetailsActivity.startActivity(this);
            }, () -> {
                sharedPreferences.edit().putBoolean(SHARED_PREFS_WHATSAPP_STICKERS_SHOWN_KEY, true).apply();
            }).show(getSupportFragmentManager(), StickersAlertDialog.TAG);
        }
    }

    /**
     * Returns null for any id without a fragment, such as the store item.
     */
    private BaseFragment getFragment(int id) {
        switch (id) {
            case R.id.navigation_feed:
                return FeedFragment.newInstance();
            case R.id.navigation_member:
                return MemberFragment.newInstance();
            case R.id.navigation_club:
                return ClubFragment.newInstance();
            case R.id.navigation_settings:
                return SettingsFragment.newInstance();
        }

        return null;
    }

    /**
     * fadeIn and addToBackStack are always false at the call sites, so no animation or back stack
     * entry is made.
     */
    private void addFragment(Fragment fragment, String tag, boolean fadeIn, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fadeIn) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.add(R.id.main_frame_container, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        // Allows committing after state has been saved, e.g. when a deep link arrives late, at the
        // cost of that change being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Falls back to adding the fragment so a fragment not yet attached can still be displayed.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_frame_container, fragment, tag);
            if (addToBackStack)
                transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(Integer id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Commits an empty transaction when no fragment is stored at this position.
        Fragment fragment = mFragmentsByPosition.get(id);
        if (fragment != null) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the settings refresh loop; refreshSettings re-posts message 0 each time it runs.
        handler.sendEmptyMessage(0);
        Utils.commitDeviceLanguageToParse();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(null);
        // Stops the refresh loop and any pending popup while paused, so nothing opens behind
        // another screen.
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    public void onBackPressed() {
        // Exits when no tab is recorded or the recorded position is 1; any other tab first returns
        // to the feed.
        if (mFragmentsStack.isEmpty() || mFragmentsStack.peek() == 1) {
            super.onBackPressed();
        } else {
            showFirstItem();
        }

        // Zero animations make leaving or switching instant.
        overridePendingTransition(0, 0);
    }

    private void refreshSettings() {
        CommonClient.getInstance().getSettings().enqueue(new TargaryanCallback<BaseModel<SettingsModel>>() {
            @Override
            public void onSuccess(BaseModel<SettingsModel> settingsBaseModel) {
                try {
                    if (settingsBaseModel != null && settingsBaseModel.getData() != null) {
                        TPSettingsUtils.saveObjectToSettings(MainActivity.this, "preferences_v2:settings", settingsBaseModel.getData());
                        PopUpModel popUpModel = settingsBaseModel.getData().getPopup();
                        if (popUpModel != null) {
                            // Interval and delay are multiplied by 1000, so values of 60 and 5
                            // become 60000 and 5000 milliseconds.
                            if (TPSettingsUtils.shouldShowPopup(MainActivity.this, popUpModel.getInterval() * 1000) && !popupDisplayed) {
                                if (popUpModel.getActive() == 1) {
                                    // The flag and last-shown time are set when the popup is
                                    // scheduled, not when it opens.
                                    popupDisplayed = true;
                                    handler.sendEmptyMessageDelayed(1, popUpModel.getDelay() * 1000);
                                    TPSettingsUtils.setLastTimePopup(MainActivity.this, System.currentTimeMillis());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Errors while handling the response are logged and ignored, so a bad payload
                    // cannot crash the activity.
                    Log.e(Globals.TAG, "Exception thrown while processing the settings result.", ex);
                }
            }

            @Override
            public void onFailure(ResponseError responseError) {
                // No-op
            }
        });
        // Posted right after the request, so the next refresh is scheduled whether or not this one
        // succeeds.
        handler.sendEmptyMessageDelayed(0, Globals.TIME_TO_REFRESH);
    }

    private String getItemTag(int id) {
        switch (id) {
            case R.id.navigation_member:
                return "TAG_INDEX_MEMBER_FRAGMENT";
            case R.id.navigation_club:
                return "TAG_INDEX_MAIN_CLUB_FRAGMENT";
            case R.id.navigation_settings:
                return "TAG_INDEX_SETTINGS_FRAGMENT";
            case R.id.navigation_feed:
            default:
                // Any unknown id falls back to the feed tag.
                return "TAG_INDEX_MAIN_FEED_FRAGMENT";
        }
    }
}
