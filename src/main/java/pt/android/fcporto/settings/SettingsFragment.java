/*
 * Builds the app settings screen: it binds the layout's rows once, restores the sound and
 * streaming switches and wires every row to its action. onResume re-reads state that can change
 * while the user is elsewhere: the login session, WhatsApp presence, the stored "more apps" list
 * and whether the system allows notifications. A network request then fills the sponsor image and
 * may replace the apps list. Each app row's install state is checked on a worker thread and posted
 * back to the main thread, where a row is updated only if it still shows the same package.
 */
package pt.android.fcporto.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.main.BaseFragment;
import pt.android.fcporto.models.InstalledAppsModel;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.SettingsModel;
import pt.android.fcporto.models.SponsorsModel;
import pt.android.fcporto.models.UpdateModel;
import pt.android.fcporto.utils.AnimationListenerAdapter;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.TPAppRaterManager;
import pt.android.fcporto.utils.Utils;
import pt.android.fcporto.utils.stickers.StickerValidator;
import pt.fenvenor.utils.TPSettingsUtils;
import pt.fenvenor.utils.TPShareUtils;

public class SettingsFragment extends BaseFragment {

    public static final String TAG_INDEX = "TAG_INDEX_SETTINGS_FRAGMENT";

    private NestedScrollView scrollView;

    private SwitchCompat switchSounds;
    private SwitchCompat switchStreaming;
    private SwitchCompat notificationsSwitch;

    private RelativeLayout accountCard;
    private RelativeLayout notifications;
    private RelativeLayout cardStickers;
    private RelativeLayout stickers;
    private RelativeLayout rateApp;
    private RelativeLayout shareApp;
    private RelativeLayout clearCache;
    private RelativeLayout terms;
    private RelativeLayout privacy;
    private RelativeLayout logout;
    private TextView contactSupport, contactDevelopers;
    private ImageView sponsorsImage;
    private TextView appName;
    private TextView appVersion;

    private ViewGroup installedAppsCard;
    private ViewGroup installedAppsContainer;

    /**
     * Loaded in setContent; when the animation ends, its listener hides the account card and
     * clears the animation from it.
     */
    private Animation anim;

    public static BaseFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.activity_settings_title);

        // initViews must run first because setContent uses every field it binds, and the remote
        // refresh comes last because its callback writes into sponsorsImage and the apps card.
        initViews(view);
        setContent();

        checkRemoteDataRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addElevationListener in setContent, since the view hierarchy is torn down
        // while the fragment object may survive.
        removeElevationListener(scrollView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored session object means the user is signed in, so the account card, with its
        // logout row, is shown only then; re-checking on every resume picks up a login or logout
        // done in another activity.
        LoginResponseModel mLogin = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session", LoginResponseModel.class);
        accountCard.setVisibility(mLogin == null ? View.GONE : View.VISIBLE);

        cardStickers.setVisibility(StickerValidator.isWhatsAppInstalled(getContext()) ? View.VISIBLE : View.GONE);

        // Renders the list already stored by Utils; checkRemoteDataRefresh may later replace it
        // with fresh data from the server.
        showInstalledApps(Utils.getInstalledApps(getContext()));

        // Re-read on each resume so that coming back from the system notification settings shows
        // the new state.
        checkNotificationsState();

        GAnalytics.sendScreenView("Settings");
    }

    /**
     * Only looks up views; no listeners or values are set here.
     */
    private void initViews(View v) {
        scrollView = v.findViewById(R.id.settings_root_view);
        switchSounds = v.findViewById(R.id.soundSwitch);
        switchStreaming = v.findViewById(R.id.streamingSwitch);
        notifications = v.findViewById(R.id.notificationsPanel);
        cardStickers = v.findViewById(R.id.cardStickers);
        stickers = v.findViewById(R.id.stickersPanel);
        rateApp = v.findViewById(R.id.ratePanel);
        shareApp = v.findViewById(R.id.sharePanel);
        terms = v.findViewById(R.id.termsPanel);
        privacy = v.findViewById(R.id.privacyPanel);
        clearCache = v.findViewById(R.id.clearCachePanel);
        logout = v.findViewById(R.id.logoutPanel);
        contactSupport = v.findViewById(R.id.contactSupportLabel);
        contactDevelopers = v.findViewById(R.id.contactDevelopersLabel);
        sponsorsImage = v.findViewById(R.id.sponsorsImage);
        appName = v.findViewById(R.id.appNameLabel);
        appVersion = v.findViewById(R.id.appVersionLabel);
        accountCard = v.findViewById(R.id.cardAccount);
        installedAppsCard = v.findViewById(R.id.cardInstalledApps);
        installedAppsContainer = v.findViewById(R.id.installedAppsContainer);
        notificationsSwitch = v.findViewById(R.id.notificationsSwitch);
    }

    private void setContent() {
        boolean autoStream = Utils.getAutoStreamPreference();
        // The stored value is applied before the listener is attached, so this initial setChecked
        // neither saves the preference again nor sends an analytics event.
        switchStreaming.setChecked(autoStream);
        switchStreaming.setOnCheckedChangeListener(switchStreamingCheckedListener);

        boolean sounds = TPSettingsUtils.isSoundEnabled(ContextProvider.getAppContext());
        switchSounds.setChecked(sounds);
        switchSounds.setOnCheckedChangeListener(switchSoundsCheckedListener);

        notifications.setOnClickListener(notificationsListener);
        stickers.setOnClickListener(v -> startActivity(new Intent(getActivity(), StickerDetailsActivity.class)));
        rateApp.setOnClickListener(rateAppListener);
        shareApp.setOnClickListener(shareAppListener);
        terms.setOnClickListener(termsListener);
        privacy.setOnClickListener(privacyListener);
        clearCache.setOnClickListener(clearCacheListener);

        logout.setOnClickListener(logoutListener);

        contactSupport.setOnClickListener(contactSupportListener);
        contactDevelopers.setOnClickListener(contactDevelopersListener);

        // The app name resource is formatted into the label's placeholder; the version label is
        // filled the same way from a fixed string.
        appName.setText(getString(R.string.settings_app_name_label, getString(R.string.app_name)));
        appVersion.setText(getString(R.string.settings_app_version_label, "3.2.7"));

        anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
        anim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                accountCard.setVisibility(View.GONE);
                accountCard.clearAnimation();
            }
        });


        addElevationListener(scrollView);
    }

    /**
     * Writes through Utils.setSoundActive, while setContent reads the value through
     * TPSettingsUtils.isSoundEnabled. By the time this runs, switchSounds.isChecked() already
     * equals isChecked.
     */
    private CompoundButton.OnCheckedChangeListener switchSoundsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.setSoundActive(ContextProvider.getAppContext(), isChecked);
            GAnalytics.sendEvent("Settings", switchSounds.isChecked() ? "Enable Sound" : "Disable Sound");
        }
    };

    /**
     * Saves the auto-stream choice and logs which way it was switched; the event label names
     * mobile-data streaming.
     */
    private CompoundButton.OnCheckedChangeListener switchStreamingCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Utils.saveAutoStreamPreference(isChecked);
            GAnalytics.sendEvent("Settings", switchStreaming.isChecked() ? "Enable Stream 3G" : "Disable Stream 3G");
        }
    };

    /**
     * On Oreo and later, the system's per-app notification settings screen is opened; older
     * versions get the in-app screen of category switches. The analytics screen view is sent in
     * both cases.
     */
    private View.OnClickListener notificationsListener = v -> {
        if (BuildUtils.hasOreo()) {
            startActivity(Utils.getOpenSettingsNotificationsIntent(ContextProvider.getAppContext()));
        } else {
            startActivity(new Intent(getActivity(), SettingsNotificationsActivity.class));
        }

        GAnalytics.sendScreenView("Settings" + "/Push");
    };

    private View.OnClickListener rateAppListener = v -> TPAppRaterManager.getAppRaterInstance(getActivity()).showRateDialogCustomText();

    private View.OnClickListener shareAppListener = v -> {
        GAnalytics.sendEvent("Share", "App");
        TPShareUtils.shareNative(getActivity(), getString(R.string.settings_app_share_intent),
                getString(R.string.settings_app_share_title),
                getString(R.string.settings_app_share_message));

    };

    /**
     * Clears the cache through the app context, then always shows the confirmation snackbar, since
     * deleteCache returns nothing that is checked here.
     */
    private View.OnClickListener clearCacheListener = v -> {
        Utils.deleteCache(ContextProvider.getAppContext());

        Utils.showSnackbar(getActivity(), getString(R.string.settings_clear_cache_message));
    };

    /**
     * The page URL is the terms base address with the current locale appended; the web view
     * activity reads the title and URL from these two extra keys.
     */
    private View.OnClickListener termsListener = v -> {
        Intent i = new Intent(getActivity(), SettingsWebViewActivity.class);
        i.putExtra("settings:title", getString(R.string.settings_terms_label));
        i.putExtra("settings:loading_url", Globals.TERMS_AND_CONDITIONS + Utils.getLocale());
        startActivityForResult(i, Globals.CHILD_ACTIVITY_RESULT);
        GAnalytics.sendScreenView("TermsAndConditions");
    };

    /**
     * Uses the same extra keys as termsListener, with the privacy title and the privacy base
     * address plus locale.
     */
    private View.OnClickListener privacyListener = v -> {
        Intent i = new Intent(getActivity(), SettingsWebViewActivity.class);
        i.putExtra("settings:title", getString(R.string.settings_privacy_label));
        i.putExtra("settings:loading_url", Globals.PRIVACY_POLICY + Utils.getLocale());
        startActivityForResult(i, Globals.CHILD_ACTIVITY_RESULT);
        GAnalytics.sendScreenView("TermsAndConditions");
    };

    private View.OnClickListener logoutListener = v -> doLogout();

    /**
     * Opens an email composer through a mailto link, passing the support label string as the final
     * argument; contactDevelopersListener does the same with the developers address.
     */
    private View.OnClickListener contactSupportListener = v -> TPShareUtils.shareEmailWithMailto(getActivity(), "support@club.example", null, null, getString(R.string.settings_contact_support_label));

    private View.OnClickListener contactDevelopersListener = v -> TPShareUtils.shareEmailWithMailto(getActivity(), "developers@club.example", null, null, getString(R.string.settings_contact_developers_label));

    /**
     * Shorthand for an unanimated add that is not placed on the back stack.
     */
    private void addFragment(@IdRes int container, Fragment fragment, String TAG_FRAGMENT) {
        addFragment(container, fragment, TAG_FRAGMENT, false, false);
    }

    /**
     * Uses the child fragment manager, so the added fragment lives inside this fragment.
     * commitAllowingStateLoss does not throw when called after the state is saved, but that change
     * can be lost if the fragment is later restored.
     */
    private void addFragment(@IdRes int container, Fragment fragment, String TAG_FRAGMENT, boolean animate, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.add(container, fragment, TAG_FRAGMENT);
        if (addToBackStack) {
            transaction.addToBackStack(TAG_FRAGMENT);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Logout is delegated: SingleSignOnActivity is started with extra_logout set to true, and this
     * fragment clears nothing itself.
     */
    private void doLogout() {
        Intent i = new Intent(getContext(), SingleSignOnActivity.class);
        i.putExtra("extra_logout", true);
        startActivity(i);
    }

    /**
     * A null or empty list hides the whole card. Otherwise one row is inflated per model, in list
     * order, so a row's child index equals its model's position. This is what bindAppIsInstalled
     * depends on.
     */
    private void showInstalledApps(@Nullable ArrayList<InstalledAppsModel> modelArrayList) {
        if (modelArrayList == null || modelArrayList.size() == 0) {
            installedAppsCard.setVisibility(View.GONE);
            return;
        }

        installedAppsCard.setVisibility(View.VISIBLE);
        // Called from both onResume and the network callback, so the old rows must be removed
        // first; otherwise rows would pile up and child indexes would no longer match list
        // positions.
        installedAppsContainer.removeAllViews();

        for (InstalledAppsModel model : modelArrayList) {
            View v = getLayoutInflater().inflate(R.layout.settings_installed_app_item, installedAppsContainer, false);

            ((TextView) v.findViewById(R.id.name)).setText(model.getName());

            // getContext() returns null once the fragment is detached; the icon load is skipped
            // then, but the row is still added.
            Context context = getContext();
            if (context != null) {
                Glide.with(context)
                        .load(model.getIconUrl())
                        .into((ImageView) v.findViewById(R.id.icon));
            }

            // The package name stored in the tag lets bindAppIsInstalled confirm that a late
            // result still matches the row at that index.
            v.setTag(model.getPackageName());
            installedAppsContainer.addView(v);
        }

        // Results are posted to a main-looper Handler because views may be touched only from the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Read here, as the worker thread may run after the fragment is detached.
        final PackageManager packageManager = getActivity().getPackageManager();

        // Install state is checked off the main thread and bound back on it
        new Thread(() -> {
            // Each package is checked and posted separately, so rows update one at a time as their
            // checks finish rather than all at the end.
            for (InstalledAppsModel model : modelArrayList) {
                int index = modelArrayList.indexOf(model);
                String packageName = model.getPackageName();
                boolean isInstalled = Utils.checkIfAppInstalled(packageManager, packageName);

                handler.post(() -> bindAppIsInstalled(index, packageName, isInstalled));
            }
        }).start();
    }

    /**
     * index is the row's position among the container's children, as added in showInstalledApps.
     * A result that arrives after the fragment is detached, or after the rows were rebuilt for
     * another list, is dropped.
     */
    private void bindAppIsInstalled(int index, String packageName, boolean isInstalled) {
        // getChildAt returns null when index is past the last child, for example when a shorter
        // list was rendered in the meantime.
        View view = installedAppsContainer.getChildAt(index);
        // Example: rows for [A, B] are built, then a refresh rebuilds them for [C]; the late
        // result (0, A) finds tag C at index 0 and is dropped, and (1, B) finds no child and is
        // dropped.
        if (!isAdded() || view == null || !packageName.equals(view.getTag())) {
            return;
        }

        String text;
        int color;

        // An installed app gets the "open" text and color; any other app gets the store text and
        // color.
        if (isInstalled) {
            text = getString(R.string.settings_installed_apps_open);
            color = R.color.settings_installed_apps_item_open_color;
        } else {
            text = getString(R.string.settings_installed_apps_store);
            color = R.color.settings_installed_apps_item_install_color;
        }

        // The launch intent is looked up again at click time, so an app installed after this row
        // was bound still opens directly; if there is none, the Play Store intent for the package
        // is used.
        view.setOnClickListener(v -> {
            PackageManager manager = getActivity().getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);

            startActivity(intent == null ? Utils.getPlayStoreIntent(packageName) : intent);
        });

        ((TextView) view.findViewById(R.id.installed)).setText(text);
        ((TextView) view.findViewById(R.id.installed)).setTextColor(ColorUtils.getColor(getContext(), color));
    }

    /**
     * The switch mirrors whether the system allows this app's notifications at all; setContent
     * attaches no listener to it, and the notifications panel is the way to change it.
     */
    private void checkNotificationsState() {
        if (notificationsSwitch != null) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ContextProvider.getAppContext());
            boolean state = notificationManagerCompat.areNotificationsEnabled();
            notificationsSwitch.setChecked(state);
        }
    }

    /**
     * The image is hidden when the fragment has no context, no sponsor was sent, or the sponsor
     * has no medium image.
     */
    private void setSponsors(@Nullable SponsorsModel ad) {
        if (getContext() == null || ad == null || ad.getMedium() == null) {
            sponsorsImage.setVisibility(View.GONE);
        } else {
            sponsorsImage.setVisibility(View.VISIBLE);

            // DiskCacheStrategy.ALL keeps both the downloaded source and the decoded result on
            // disk, so later visits can draw the sponsor without downloading it again.
            Glide.with(getContext())
                    .asBitmap()
                    .load(ad.getMedium().getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(sponsorsImage);
        }
    }

    /**
     * Requested once per view creation, not on resume; the callback may arrive after the view is
     * gone, and only the apps branch checks for a detached activity.
     */
    private void checkRemoteDataRefresh() {
        CommonClient.getInstance().getSettings().enqueue(new TargaryanCallback<BaseModel<SettingsModel>>() {

            @Override
            public void onSuccess(BaseModel<SettingsModel> responseBody) {
                UpdateModel data = responseBody.getData().getUpdate();

                // With no update block, both the sponsor image and the apps card stay as onResume
                // left them.
                if (data == null) {
                    return;
                }

                // Applied before the apps check, so the sponsor updates even when the apps list is
                // missing.
                setSponsors(data.getSponsor());

                ArrayList<InstalledAppsModel> installedAppsModels = data.getMoreApps();

                if (installedAppsModels == null || getActivity() == null) {
                    return;
                }

                // The new list is handed to Utils first, so later onResume calls can read it
                // through Utils.getInstalledApps; it is then rendered right away rather than on
                // the next resume.
                Utils.updateInstalledApps(getActivity(), installedAppsModels);
                showInstalledApps(installedAppsModels);
            }

            // On failure the screen keeps the locally stored apps list and whatever the sponsor
            // image currently shows.
            @Override
            public void onFailure(ResponseError errorResponse) {
                // Do nothing
            }
        });
    }
}
