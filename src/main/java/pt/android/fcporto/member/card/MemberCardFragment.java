/*
 * Displays the logged-in user's member card: name, membership code, card background, a profile
 * photo loaded with Glide, and an optional balance row. onViewCreated runs initView first, which
 * binds the views, starts the fade-in and posts a delayed message that flips the card once.
 * setContent then fills the fields from UserUtils session data and wires the click listeners. A
 * late-fees banner stays visible while the membership is invalid and the fees popup has not been
 * acknowledged; confirming the dialog stores the acknowledgement and hides the banner. The
 * registration link opens a web view only when a network connection is reported.
 */
package pt.android.fcporto.member.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Locale;

import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Membership;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.AnimationFactory;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.StringFormatUtils;
import pt.android.fcporto.utils.TargaryenDialog;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPNetworkUtils;

/**
 * Card fragment that shows the Member card (Seat).
 */
public class MemberCardFragment extends Fragment {

    private ImageView cardBackground;
    private ViewFlipper viewFlipper;
    private TextView nameCard;
    private TextView numberCard;
    private ImageView profileImage;
    private TextView makeMeMember;
    private View warningBanner;

    // User balance
    private Group userBalanceGroup;
    private TextView userBalance;
    private ImageView userBalanceInfo;

    /**
     * Handler tied to the looper of the thread that creates the fragment. On any message it flips
     * only while the front face (child 0) is shown, so a late message never turns the card back
     * from its rear face.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewFlipper != null && viewFlipper.getDisplayedChild() == 0) {
                rotate();
            }
        }
    };

    public static MemberCardFragment newInstance() {
        return new MemberCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_fragment_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setContent();
    }

    /**
     * Inits the view.
     *
     * @param view the view
     */
    private void initView(View view) {
        cardBackground = view.findViewById(R.id.card_image);
        viewFlipper = view.findViewById(R.id.view_flipper);
        profileImage = view.findViewById(R.id.card_profile_image);
        nameCard = view.findViewById(R.id.card_name_field);
        numberCard = view.findViewById(R.id.card_number_field);
        makeMeMember = view.findViewById(R.id.card_supporter_make_me_member);

        warningBanner = view.findViewById(R.id.card_qrcode_fees_banner);
        userBalanceGroup = view.findViewById(R.id.card_qrcode_user_balance_group);
        userBalance = view.findViewById(R.id.card_qrcode_user_balance);
        userBalanceInfo = view.findViewById(R.id.card_qr_code_user_balance_info);

        // Replaces the label's layout text with an uppercase, underlined copy of that same text.
        makeMeMember.setText(StringFormatUtils.underline(makeMeMember.getText().toString().toUpperCase()));

        // Fades the root view to full opacity over 200 ms, and makes the flipper visible only once
        // the fade has finished.
        view.animate()
                .alpha(1.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewFlipper.setVisibility(View.VISIBLE);
                    }
                });

        // Schedules the automatic flip 2000 ms later; handleMessage ignores the message code, so 0
        // carries no meaning.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Sets the content.
     */
    private void setContent() {
        UserModel loggedUser = UserUtils.getLoggedUser();
        nameCard.setText(loggedUser.getNameToDisplay());
        Membership membership = loggedUser.getMembership();
        // Without a membership the number field shows "-" instead of a code.
        numberCard.setText(membership != null ? loggedUser.getMembership().getCodeToDisplay() : "-");
        cardBackground.setImageResource(loggedUser.getCardImageResource());
        loadPhoto();
        setUserBalanceInfo();

        makeMeMember.setOnClickListener(makeMeMemberListener);
        // Runs last so banner visibility is decided after the fields and listeners are set up.
        refreshBanners();
    }

    /**
     * Shows the late fees banner when the membership is not valid
     * and the fees popup was not shown yet.
     */
    private void refreshBanners() {
        UserModel loggedUser = UserUtils.getLoggedUser();

        // All conditions must hold: popup not yet acknowledged, user and membership present, and
        // getIsValid() anything but 1. For example, isValid 0 with the popup unseen shows the
        // banner, while a null membership hides it.
        if (!UserUtils.feesPopupShown() &&
                loggedUser != null && loggedUser.getMembership() != null && loggedUser.getMembership().getIsValid() != 1) {
            warningBanner.setVisibility(View.VISIBLE);
            warningBanner.setOnClickListener(feesBannerListener);
        }
        else {
            warningBanner.setVisibility(View.GONE);
        }
    }

    public void loadPhoto() {
        // Leaves early when the fragment is detached, because getContext and Glide need a host.
        if (!isAdded()) {
            return;
        }
        LoginResponseModel sessionData = UserUtils.getSessionData();
        Context context = getContext();
        // Loads only when the profile exists and its image URL is non-empty; otherwise the
        // layout's current drawable stays in place.
        if (sessionData.getUser().getProfile() != null
                && !TextUtils.isEmpty(sessionData.getUser().getProfile().getImage())) {

            // The drawable already in the view is the size reference: getRequestOptions sizes the
            // downloaded bitmap to its intrinsic width and height.
            Drawable drawablePlaceholder = profileImage.getDrawable();
            // The photo is requested only when the host is a SuperActivity; with any other host
            // nothing is loaded.
            if (context instanceof SuperActivity) {
                RequestOptions options = getRequestOptions(drawablePlaceholder);
                // Overrides onResourceReady so the decoded bitmap is set directly on the profile
                // view.
                BitmapImageViewTarget target = new BitmapImageViewTarget(profileImage) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        profileImage.setImageBitmap(resource);
                    }
                };

                // Load image
                Glide.with(context)
                        .asBitmap()
                        .load(sessionData.getUser().getProfile().getImage())
                        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                        .apply(options)
                        .into(target);

            }
        }
    }

    public void setUserBalanceInfo() {
        UserModel loggedUser = UserUtils.getSessionData().getUser();
        Membership membership = loggedUser.getMembership();
        // The balance row needs both a membership and a non-null balance; otherwise the group is
        // hidden and no info listener is attached.
        boolean userHasBalance = membership != null && membership.getBalance() != null;

        userBalanceGroup.setVisibility(userHasBalance ? View.VISIBLE : View.GONE);

        if (userHasBalance) {
            String formattedBalance = membership.getFormattedBalance();
            userBalance.setText(getString(R.string.card_qrcode_seat_info_user_balance, formattedBalance));

            // The info icon opens the balance explanation page through CustomTabsUtils.
            userBalanceInfo.setOnClickListener(view ->
                    CustomTabsUtils.launchUrl(getContext(), Globals.MEMBERSHIP_BALANCE_INFO));
        }
    }

    /**
     * Gets RequestOptions with some properties.
     *
     * @param drawablePlaceholder the placeholder
     * @return the corresponding request options
     */
    private RequestOptions getRequestOptions(Drawable drawablePlaceholder) {
        // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk.
        // override plus centerCrop makes the result fill exactly the placeholder's intrinsic size.
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.card_photo_placeholder)
                .override(drawablePlaceholder.getIntrinsicWidth(), drawablePlaceholder.getIntrinsicHeight())
                .centerCrop();
    }

    /**
     * Rotate the card between front and back.
     */
    public void rotate() {
        // There is no flipper to animate until initView has bound it.
        if (viewFlipper == null)
            return;

        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 100);
    }

    /**
     * Shows the late fees dialog
     */
    private void showLateFeesDialog() {
        // The title is uppercased with the device's default locale. Only the positive button does
        // work: it persists the acknowledgement, so refreshBanners then fails its first check and
        // hides the banner.
        TargaryenDialog.showCommonDialog(getActivity(),
                getString(R.string.card_dragon_seat_late_fees_title).toUpperCase(Locale.getDefault()),
                getString(R.string.card_member_late_fees_message),
                getString(R.string.app_ok),
                new TargaryenDialog.TargaryenDialogCallback() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        UserUtils.setFeesPopupShown(true);
                        refreshBanners();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                    }
                });
    }

    /**
     * Listener for the click in the WarningBanner concerning fees.
     */
    private View.OnClickListener feesBannerListener
            = view -> showLateFeesDialog();

    /**
     * Listener that opens the member registration page.
     */
    private View.OnClickListener makeMeMemberListener
            = view -> {
        // When no connection is reported, a network error snackbar is shown on the fragment's root
        // view and nothing is opened.
        if (!TPNetworkUtils.checkInternetConnectionToast(view.getContext(), false, "")) {
            Utils.showSnackbar(getView(), getString(R.string.error_network_title));
        }
        else {
            Intent intent = new Intent(getContext(), CommonWebView.class);
            // The locale from Utils.getLocale() is appended directly to the registration URL; the
            // URL and title travel under the common_web_view: extra keys.
            intent.putExtra("common_web_view:url", Globals.REGISTER_MEMBER_URL + Utils.getLocale());
            intent.putExtra("common_web_view:title", getString(R.string.register_member_activity_title));
            startActivity(intent);
        }
    };
}
