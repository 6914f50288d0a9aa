/*
 * Loads the logged-in member's vouchers and shows them in a vertical pager. A ViewFlipper switches
 * between loading, content, no-network, generic-error and empty screens. onViewCreated calls
 * fetchVouchers, which reads the stored session and asks MemberClient for the vouchers. The
 * callback routes to fetchVouchersSucceeded or fetchVouchersFailed. Success caches the list and
 * updates the parent's tab badge and the app shortcut. Failure falls back to the cache, and an
 * unauthorized reply also clears the stored user and posts an auth-refresh event. Tapping either
 * error screen runs fetchVouchers again.
 */
package pt.android.fcporto.member.vouchers;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.member.MemberClient;
import pt.android.fcporto.member.MemberFragment;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Voucher;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.ShortcutUtils;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.views.VerticalViewPager;
import pt.fenvenor.utils.TPSettingsUtils;

public class VouchersFragment extends Fragment implements View.OnClickListener {

    private View mLoading;
    private ViewFlipper mViewFlipper;
    /**
     * Indexes passed to setDisplayedChild; they must match the order of the flipper's children in
     * the layout.
     */
    private static final int FLIPPER_POSITION_LOADING = 0;
    private static final int FLIPPER_POSITION_CONTENT = 1;
    private static final int FLIPPER_POSITION_NO_NETWORK = 2;
    private static final int FLIPPER_POSITION_GENERIC_ERROR = 3;
    private static final int FLIPPER_POSITION_EMPTY_VIEW = 4;
    /**
     * Tab index in the parent MemberFragment whose badge shows the voucher count.
     */
    private static final int VOUCHERS_TAB_POSITION = 2;

    private VerticalViewPager mViewPager;

    public static VouchersFragment newInstance() {
        return new VouchersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vouchers_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewFlipper = view.findViewById(R.id.viewSwitcher);
        mLoading = view.findViewById(R.id.loading);
        mViewPager = view.findViewById(R.id.vouchers_viewpager);
        View mViewInternalError = view.findViewById(R.id.error_layout_generic);
        View mViewNetworkError = view.findViewById(R.id.error_layout_network);

        mViewInternalError.setOnClickListener(this);
        mViewNetworkError.setOnClickListener(this);

        fetchVouchers();
    }

    private void fetchVouchers() {
        showLoading();

        // With no one logged in, loginResponse is null and the generic error screen is shown.
        LoginResponseModel loginResponse = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session", LoginResponseModel.class);
        if (loginResponse == null) {
            showGenericError();
            return;
        }
        // The request uses the user id and access token from the stored session; the callback then
        // picks the success or failure path.
        MemberClient.getInstance().getVouchers(loginResponse.getUser().getId(), loginResponse.getAccessToken()).enqueue(new TargaryanCallback<BaseModel<ArrayList<Voucher>>>() {
            @Override
            public void onSuccess(BaseModel<ArrayList<Voucher>> response) {
                fetchVouchersSucceeded(response);
            }

            @Override
            public void onFailure(ResponseError error) {
                fetchVouchersFailed(error);
            }
        });
    }

    /**
     * The badge is updated before the empty check, so an empty or null list sets it to 0 rather
     * than leaving an old count.
     */
    private void fetchVouchersSucceeded(BaseModel<ArrayList<Voucher>> response) {
        ArrayList<Voucher> vouchers = response.getData();
        addBadgeToTab(vouchers);

        if (vouchers != null && !vouchers.isEmpty()) {
            bindDataToViewPager(vouchers);
            hideLoading();
        } else {
            showEmptyView();
        }

        // Cache Vouchers
        UserUtils.cacheVouchers(vouchers);
        ShortcutUtils.setShortcutForVouchers(getContext(), vouchers != null && !vouchers.isEmpty());
    }

    private void addBadgeToTab(List<Voucher> vouchers) {
        // A null list counts as zero; for example, three vouchers give a badge of 3.
        int numberBadges = (vouchers != null) ? vouchers.size() : 0;

        // The parent must be a MemberFragment or there must be no parent; with no parent the badge
        // step is skipped.
        MemberFragment parentFragment = (MemberFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.addBadgeToTab(VOUCHERS_TAB_POSITION, numberBadges);
        }
    }

    private void fetchVouchersFailed(ResponseError error) {
        // After an unauthorized reply the method still goes on to show any cached vouchers.
        if (error.isUnauthorized()) {
            UserUtils.removeUserFromPreferences();
            EventBus.getDefault().post(new MessageEvent("Refresh Authentication", MessageEvent.AUTH_REFRESH));
        }

        List<Voucher> vouchersCached = UserUtils.getVouchersFromCache();
        addBadgeToTab(vouchersCached);

        // Cached vouchers are shown whatever the error was. Only with no cache does the error
        // choose the screen: a network error shows no-network, and anything else, including
        // unauthorized, shows the generic error.
        if (vouchersCached != null && !vouchersCached.isEmpty()) {
            bindDataToViewPager(vouchersCached);
            hideLoading();
        } else {
            if (error.isNetworkError()) {
                showNetworkError();
                return;
            }
            showGenericError();
        }
    }

    private void bindDataToViewPager(List<Voucher> vouchers) {
        // Skipped when the view is gone or the fragment is detached, since the network callback
        // can arrive after either. getChildFragmentManager needs an attached fragment.
        if (mViewPager == null || !isAdded()) return;
        // Pages are created by the child fragment manager, so each VoucherFragment's parent is
        // this fragment.
        VouchersPagerAdapter mViewPagerAdapter = new VouchersPagerAdapter(getChildFragmentManager(), vouchers);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public void onClick(View view) {
        // Both error screens retry; fetchVouchers first switches back to the loading screen.
        switch (view.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchVouchers();
                break;
        }
    }

    private void showLoading() {
        AnimationDrawable frameAnimation;

        // The loading view's background must be an AnimationDrawable, or the cast fails.
        // hideLoading stops the same drawable.
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(FLIPPER_POSITION_LOADING);
            frameAnimation = (AnimationDrawable) mLoading.getBackground();
            frameAnimation.start();
        }
    }

    private void hideLoading() {
        AnimationDrawable frameAnimation;

        if (getView() != null) {
            mViewFlipper.setDisplayedChild(FLIPPER_POSITION_CONTENT);
            frameAnimation = (AnimationDrawable) mLoading.getBackground();
            frameAnimation.stop();
        }
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_NO_NETWORK);
    }

    private void showEmptyView() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_EMPTY_VIEW);
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(FLIPPER_POSITION_GENERIC_ERROR);
    }
}
