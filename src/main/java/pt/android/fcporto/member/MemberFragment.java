/*
 * Shows the member area. A ViewFlipper switches between a login prompt and a tabbed ViewPager of
 * card, tickets, vouchers and profile pages, depending on whether UserUtils reports a logged-in
 * user. On resume and on each AUTH_REFRESH event, updateFrontView rebuilds the pager when the user
 * changes, then re-inflates the toolbar menu to match the current tab. Building the pager also
 * fetches the user from the server. The result is stored through UserUtils, in some dragon-seat
 * cases only after a new QR image is cached, and is then pushed into the card and profile pages.
 * Profile edits are saved locally and uploaded when the fragment pauses.
 */
package pt.android.fcporto.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.main.BaseFragment;
import pt.android.fcporto.main.DeepLinkHandling;
import pt.android.fcporto.member.card.DragonSeatCardFragment;
import pt.android.fcporto.member.card.MemberCardFragment;
import pt.android.fcporto.member.profile.EditableProfileFragment;
import pt.android.fcporto.member.profile.ProfileFragment;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.KeyboardUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.StringFormatUtils;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPNetworkUtils;

public class MemberFragment extends BaseFragment implements DeepLinkHandling, Toolbar.OnMenuItemClickListener {
    /**
     * Activity interface
     */
    public static final String MEMBER_SHOW_PROFILE = "member:initial_tab";
    /**
     * Initial tab values for callers; they use the same positions, 0 to 2, as the private pager
     * tab constants below.
     */
    public static final int INITIAL_TAB_MEMBERSHIP = 0;
    public static final int INITIAL_TAB_TICKETS = 1;
    public static final int INITIAL_TAB_VOUCHERS = 2;

    /**
     * Member activity tabs
     */
    private static final int MEMBER_TAB_CARD = 0;
    /**
     * Pager positions. The profile page is also expected to be the last page, because onPause and
     * refreshUserInfo reach it through getCount() - 1 rather than through this constant.
     */
    private static final int MEMBER_TAB_TICKETS = 1;
    private static final int MEMBER_TAB_VOUCHERS = 2;
    private static final int MEMBER_TAB_PROFILE = 3;

    /**
     * View references
     */
    private ViewFlipper flipper;
    /**
     * Its tabs are created by setupWithViewPager, so the badge helpers find tabs only after the
     * pager has been built.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Id of the user the current adapter was built for. updateFrontView compares against it to
     * rebuild the pager when a different user logs in, and clears it on logout.
     */
    private String userId;
    /**
     * Null while nobody is logged in; a null value also tells updateFrontView that the pager must
     * be built.
     */
    private MemberAdapter viewPagerAdapter;

    public static final String TAG_INDEX = "TAG_INDEX_MEMBER_FRAGMENT";
    /**
     * Tab chosen by a deep link. It is applied at once if the pager exists, otherwise later by
     * setupViewPagerAdapter; it defaults to 0, the card tab.
     */
    private int initTabPosition;

    public static BaseFragment newInstance(){
        return new MemberFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews assigns flipper and viewPager, which updateFrontView dereferences from
        // onResume, so it has to run here, before the fragment resumes.
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.activity_member_title);
        initViews(view);
        prepareToolbar(getToolbar());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member;
    }

    /*
     * Deep link data usage
     * */
    @Override
    public void handleDeepLinkData(Uri uri, boolean isAuthenticated) {
        String scheme = uri.getScheme();
        String action = uri.getHost();

        if(action != null && TextUtils.equals("fcporto", scheme)) {
            // imagine that fcporto://1
            // 1 is the action
            switch (action) {
                case "3": //fcporto://3
                    // Tickets Tab
                    initTabPosition = MEMBER_TAB_TICKETS;
                    break;
                case "4": // fcporto://4
                    // Profile Tab
                    initTabPosition = MEMBER_TAB_PROFILE;
                    break;
                case "17": // fcporto://17
                    // Vouchers Tab
                    initTabPosition = MEMBER_TAB_VOUCHERS;
                    break;
                default:
                    // global deep link
                    // Open default
                    initTabPosition = MEMBER_TAB_CARD;
                    break;
            }

            // Before the pager is built the value is only stored, and setupViewPagerAdapter
            // applies it later.
            if (viewPager != null) {
                viewPager.setCurrentItem(initTabPosition);
            }
        }
    }

    /*
     * LifeCycle
     * */

    @Override
    public void onResume() {
        super.onResume();
        // Rerunning the login check on resume picks up a login state that changed while the
        // fragment was not in front.
        updateFrontView();
        invalidateToolbarMenu();
    }

    @Override
    public void onPause() {
        // The profile page is taken as the last pager position. Only the editable variant holds
        // unsaved edits, and they are committed before super.onPause.
        if (viewPagerAdapter != null) {
            Fragment fragment = viewPagerAdapter.getFragment(viewPagerAdapter.getCount() - 1);
            if (fragment instanceof EditableProfileFragment) {
                EditableProfileFragment profileFragment = ((EditableProfileFragment) fragment);
                if (profileFragment.isUserInfoDirty()) {
                    commitUserInfo(profileFragment.retrieveUpdatedUserInfo());
                }
            }
        }
        super.onPause();
    }

    /*
     * Action Bar
     * */

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_member_info) {
            // With no connection a snackbar is shown instead of opening the info page. The locale
            // is appended directly to the base URL.
            if (!TPNetworkUtils.checkInternetConnectionToast(getContext(), false, "")) {
                Utils.showSnackbar(getView(), getString(R.string.error_network_title));
            } else {
                Intent commonWebView = new Intent(getContext(), CommonWebView.class);
                commonWebView.putExtra("common_web_view:url", Globals.MEMBER_INFO_URL + Utils.getLocale());
                commonWebView.putExtra("common_web_view:title", getString(R.string.member_info_activity_title));
                startActivity(commonWebView);
                GAnalytics.sendScreenView("PersonalArea/Info");
            }
            return true;
        } else if (itemId == R.id.action_member_rotate) {
            // Rotation is forwarded to whichever card page type sits at position 0; any other type
            // is ignored.
            MemberAdapter adapter = (MemberAdapter) viewPager.getAdapter();
            Fragment fragment = adapter.getFragment(MEMBER_TAB_CARD);
            if (fragment != null) {
                if (fragment instanceof DragonSeatCardFragment) {
                    ((DragonSeatCardFragment) fragment).rotate();
                } else if (fragment instanceof MemberCardFragment) {
                    ((MemberCardFragment) fragment).rotate();
                }
            }
            return true;
        }

        // Returning false leaves items not handled here to other handlers.
        return false;
    }


    /*
     * [START] Events
     * */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // AUTH_REFRESH is posted after local user data changes or a session is dropped. It
        // re-evaluates the login state and rebuilds or clears the pager.
        if (event.eventId == MessageEvent.AUTH_REFRESH) {
            updateFrontView();
            invalidateToolbarMenu();
        }
    }

    /*
     * Top Bar
     * */

    private void prepareToolbar(Toolbar toolbar) {
        toolbar.setOnMenuItemClickListener(this);
    }

    private void invalidateToolbarMenu() {
        // The menu is cleared first so repeated calls don't stack items. The card menu is used
        // only when a pager adapter exists and position 0 is showing; the general menu is used
        // otherwise, including while logged out.
        getToolbar().getMenu().clear();
        if (viewPager != null && viewPager.getAdapter() != null
                && viewPager.getCurrentItem() == MEMBER_TAB_CARD) {
            getToolbar().inflateMenu(R.menu.menu_member_card);
        } else {
            getToolbar().inflateMenu(R.menu.menu_member);
        }
    }

    /*
     * Content
     * */

    private void initViews(View view) {
        flipper = view.findViewById(R.id.flipper);
        viewPager = view.findViewById(R.id.member_activity_pager);
        tabLayout = view.findViewById(R.id.tabLayout);

        // bottom login
        View noUser = view.findViewById(R.id.member_activity_auth_needed_btn);
        noUser.setOnClickListener(goToAuthActivityListener);

        TextView becomeMember = view.findViewById(R.id.member_activity_obtain_season_seat);
        becomeMember.setOnClickListener(goToObtainSeasonSeat);
        // The label text from the layout is uppercased and underlined so it reads as a link.
        String makeMemberHref = becomeMember.getText().toString().toUpperCase();
        becomeMember.setText(StringFormatUtils.underline(makeMemberHref));
    }

    private void updateFrontView() {
        // Flipper child 0 is the login prompt and child 1 is the pager content.
        boolean isLoggedIn = UserUtils.isLoggedIn();
        if (isLoggedIn) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }

        UserModel user = UserUtils.getLoggedUser();
        // A logged-in flag with no stored user is handled like a logout.
        if (isLoggedIn && user != null) {
            // The pager is rebuilt on first use, or when the stored user id differs from the one
            // it was built for. For the same user only the card photo is reloaded, and no new
            // server fetch is made.
            if (viewPagerAdapter == null || !TextUtils.equals(user.getId(), userId)) {
                setupViewPagerAdapter();
            } else {
                MemberAdapter adapter = (MemberAdapter) viewPager.getAdapter();
                Fragment fragment = adapter.getFragment(MEMBER_TAB_CARD);
                if (fragment != null) {
                    if (fragment instanceof DragonSeatCardFragment) {
                        ((DragonSeatCardFragment) fragment).loadPhoto();
                    } else if (fragment instanceof MemberCardFragment) {
                        ((MemberCardFragment) fragment).loadPhoto();
                    }
                }
            }

            // Recorded after the comparison, so the next call compares against this user.
            userId = user.getId(); // update field
        } else {
            // On logout the adapter is dropped, so the next login builds a fresh pager and
            // triggers a new fetch.
            viewPager.setAdapter(null);
            viewPagerAdapter = null;
            userId = null;
            GAnalytics.sendScreenView("PersonalArea/NoLogin");
        }

        invalidateToolbarMenu();
    }

    private void setupViewPagerAdapter() {
        // Tab titles come from a string array resource. The child fragment manager ties the page
        // fragments to this fragment.
        viewPagerAdapter = new MemberAdapter(getChildFragmentManager(),
                getResources().getStringArray(R.array.member_tab_names));
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps three pages on each side of the current one alive. With four tabs, every page
        // stays created, so getFragment can reach the card and profile pages from any tab.
        viewPager.setOffscreenPageLimit(3);
        // Removing the listener before adding it stops a second copy from being attached on each
        // rebuild, which would repeat the analytics and menu work.
        viewPager.removeOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Set before setupWithViewPager so the tab strip starts on the deep-linked page.
        viewPager.setCurrentItem(initTabPosition);
        tabLayout.setupWithViewPager(viewPager);
        // Gives the vouchers tab a custom badge view. It must follow setupWithViewPager, which
        // creates the tabs, because addBadgeToTab looks inside that custom view.
        inflateBadgeToTab(MEMBER_TAB_VOUCHERS);

        // Any value under MEMBER_SHOW_PROFILE, whatever its type, opens the last page and
        // overrides the deep-link tab.
        if (getArguments() != null && getArguments().get(MEMBER_SHOW_PROFILE) != null) {
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
        }

        // Each rebuild asks the server for a fresh user record.
        fetchUpdatedInfo();
    }

    private void inflateBadgeToTab(int pos) {
        // Skips positions beyond the number of tabs in the layout.
        if (tabLayout != null && tabLayout.getTabCount() > pos) {
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            if (tab != null) {
                tab.setCustomView(R.layout.custom_tab);
            }
        }
    }

    /**
     * Works only on a tab already prepared by inflateBadgeToTab, because it needs that tab's
     * custom view.
     */
    public void addBadgeToTab(int pos, int count) {
        if (tabLayout.getTabCount() > pos) {
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tvTitle = customView.findViewById(R.id.badge);
                    // Counts above 9 use the vouchers_tab_count string formatted with 9, so 12
                    // shows that capped text while 5 shows "5".
                    String value = count > 9
                            ?
                            getString(R.string.vouchers_tab_count, String.valueOf(9))
                            :
                            String.valueOf(count);
                    tvTitle.setText(value);
                    // A count of 0 or less hides the badge.
                    customView.findViewById(R.id.badge).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    customView.invalidate();
                }
            }
        }
    }

    private void fetchUpdatedInfo() {
        // Requests only the profile, membership and uuid fields. It runs only from the logged-in
        // branch of updateFrontView, where a session is expected.
        LoginResponseModel session = UserUtils.getSessionData();
        MemberClient
                .getInstance()
                .getMe(session.getAccessToken(), "profile,membership,uuid")
                .enqueue(new TargaryanCallback<BaseModel<UserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UserModel> model) {
                        performUpdateUser(model.getData());
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        // Only a 401-style failure logs the user out, and the AUTH_REFRESH event
                        // then switches the screen to the login prompt. Other failures keep the
                        // stored user.
                        if (error.isUnauthorized()) {
                            UserUtils.removeUserFromPreferences();
                            EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
                        }
                    }
                });
    }

    //  Data
    private void performUpdateUser(UserModel updatedUser) {
        // If the user logged out while the request was in flight, the response is dropped.
        UserModel loggedUser = UserUtils.getLoggedUser();
        if (loggedUser == null) {
            return;
        }

        // For a dragon-seat member whose stored and new records both have a QR code, the image is
        // downloaded first when no Base64 copy is cached or the image URL changed; otherwise the
        // user is stored at once. For example, an unchanged URL with a cached copy skips the
        // download.
        if (UserUtils.getUserAccountType(loggedUser) == UserModel.AccountType.DRAGON_SEAT
                && loggedUser.getMembership().getQrcode() != null
                && updatedUser.getMembership() != null
                && updatedUser.getMembership().getQrcode() != null
                && (TextUtils.isEmpty(UserUtils.getQRCodeBase64())
                || !TextUtils.equals(loggedUser.getMembership().getQrcode().getImage(), updatedUser.getMembership().getQrcode().getImage()))) {

            loadQrCode(updatedUser, updatedUser.getMembership().getQrcode().getImage());

        } else {
            UserUtils.updateUserData(updatedUser);
            refreshAllData();
        }
    }

    /**
     * Glide is given the application context, so the download does not depend on this fragment's
     * view. Only on success is the bitmap cached as Base64, then the user stored and the pages
     * refreshed, so the cached image and the stored user change together.
     */
    private void loadQrCode(final UserModel user, String url) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                UserUtils.saveQRCodeBase64(Utils.encodeTobase64(resource));
                UserUtils.updateUserData(user);
                refreshAllData();
            }

            // Nothing is held to release, since the bitmap is turned into Base64 as soon as it
            // arrives.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

        Glide.with(ContextProvider.getAppContext())
                .asBitmap()
                .load(url)
                .into(target);
    }

    /**
     * Pushes the stored data into the live card and profile pages; both steps do nothing while the
     * pager has no adapter.
     */
    private void refreshAllData() {
        refreshQRCode();
        refreshUserInfo();
    }

    private void refreshQRCode() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            // Only the dragon-seat card shows a QR code.
            Fragment fragment = viewPagerAdapter.getFragment(MEMBER_TAB_CARD);
            if (fragment instanceof DragonSeatCardFragment) {
                ((DragonSeatCardFragment) fragment).refreshQRCode();
            }
        }
    }

    private void refreshUserInfo() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            // The profile is the last page, and either profile variant is told to reload.
            int lastPosition = viewPagerAdapter.getCount() - 1;
            Fragment fragment = viewPagerAdapter.getFragment(lastPosition);
            if (fragment instanceof ProfileFragment) {
                ((ProfileFragment) fragment).refreshUserInfo();
            } else if (fragment instanceof EditableProfileFragment) {
                ((EditableProfileFragment) fragment).refreshUserInfo();
            }
        }
    }

    private void commitUserInfo(final UserModel user) {
        final LoginResponseModel session = UserUtils.getSessionData();
        // The user is stored locally and the AUTH_REFRESH event is posted before the upload. The
        // screen shows the edits even if the request later fails.
        UserUtils.updateUserData(user); // update user
        EventBus.getDefault().post(new MessageEvent("Refresh User Data", MessageEvent.AUTH_REFRESH));
        MemberClient
                .getInstance()
                .uploadUserInfo(
                        user.getId(),
                        session.getAccessToken(),
                        user.getBirthday(),
                        user.getGender(),
                        user.getMaritalStatus(),
                        user.getIdentification(),
                        user.getTaxNumber(),
                        user.getAddress(),
                        user.getCity(),
                        user.getZipCode(),
                        (user.getCountry() != null ? user.getCountry().getIso3() : null),
                        user.getPhone(),
                        ContextProvider.getAppContext().getString(R.string.app_lang)
                )
                .enqueue(new TargaryanCallback<BaseModel<UserModel>>() {
                    // Success needs no handling, because the local copy was updated before the
                    // request.
                    @Override
                    public void onSuccess(BaseModel<UserModel> model) {
                        // Do nothing
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        // As in fetchUpdatedInfo, only an unauthorized failure logs out. Other
                        // failures leave the local edits in place and are not retried.
                        if (error.isUnauthorized()) {
                            UserUtils.removeUserFromPreferences();
                            EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
                        }
                    }
                });
    }


    /*
     * [START] Listeners
     * */

    private View.OnClickListener goToAuthActivityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), SingleSignOnActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener goToObtainSeasonSeat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same connectivity check as the info menu item, but the snackbar is anchored to the
            // activity because this runs from the login prompt.
            if (!TPNetworkUtils.checkInternetConnectionToast(v.getContext(), false, "")) {
                Utils.showSnackbar(getActivity(), getString(R.string.error_network_title));
            } else {
                Intent commonWebView = new Intent(getActivity(), CommonWebView.class);
                commonWebView.putExtra("common_web_view:url", Globals.REGISTER_MEMBER_URL + Utils.getLocale());
                commonWebView.putExtra("common_web_view:title", getString(R.string.register_member_activity_title));
                startActivity(commonWebView);
                GAnalytics.sendScreenView("MakeMeMember");
            }
        }
    };

    private ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do Nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The menu depends on the current page, so it is rebuilt on each page change.
            invalidateToolbarMenu();

            String analyticString = "";
            switch (position) {
                case MEMBER_TAB_CARD:
                    // The card screen counts as dragon-seat when the membership lists at least one
                    // seat. It counts as supporter otherwise, including when no user or membership
                    // is stored.
                    UserModel user = UserUtils.getLoggedUser();
                    if (user != null &&
                            user.getMembership() != null &&
                            user.getMembership().getSeats() != null &&
                            user.getMembership().getSeats().size() > 0
                            ) {
                        analyticString = "PersonalArea/Card/DragonSeat";
                    } else {
                        analyticString = "PersonalArea/Card/Supporter";
                    }
                    break;

                case MEMBER_TAB_TICKETS:
                    analyticString = "PersonalArea/Tickets";
                    break;

                case MEMBER_TAB_VOUCHERS:
                    analyticString = "PersonalArea/Vouchers";
                    break;

                case MEMBER_TAB_PROFILE:
                    analyticString = "PersonalArea/Profile";
                    break;

                default:
                    break;
            }

            // Positions outside the four known tabs send no screen view.
            if (!TextUtils.isEmpty(analyticString)) {
                GAnalytics.sendScreenView(analyticString);
            }

            // Leaving for any tab but profile hides the keyboard, which editing the profile may
            // have opened. The focused view is passed, or null when the view is gone.
            if (position != MEMBER_TAB_PROFILE) {
                KeyboardUtils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do Nothing
        }
    };
}
