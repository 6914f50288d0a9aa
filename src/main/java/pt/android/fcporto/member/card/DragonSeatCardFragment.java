/*
 * Renders a member card whose two faces live in a ViewFlipper: one shows the member's name,
 * number, card background and photo, the other a QR code with seat details and an optional
 * balance. Once the root view has been laid out, a short fade-in fills all content as it starts.
 * Two seconds after the fade ends, a handler message flips the card if the flipper is still on its
 * first child. The QR face shows a cached base64 image, or one generated and cached from the
 * membership serial key. If the membership is not valid and the fees popup was never acknowledged,
 * it shows a placeholder whose tap opens a late-fees dialog.
 */
package pt.android.fcporto.member.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Membership;
import pt.android.fcporto.models.Seat;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.AnimationFactory;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.TargaryenDialog;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPSettingsUtils;

public class DragonSeatCardFragment extends Fragment {

    private ImageView cardBackground;
    private TextView nameCard;
    private TextView numberCard;
    private ImageView profileImage;
    private ImageView qrCodeImage;
    private TextView lastTimeRefresh;
    private ViewFlipper viewFlipper;

    private TextView row;
    private TextView sector;
    private TextView door;
    private TextView seat;

    private Group userBalanceGroup;
    private TextView userBalance;
    private ImageView userBalanceInfo;

    private View warningBanner;

    private LinearLayout seatInfo;

    /**
     * Base64 of the QR image generated from the serial key by this fragment. qrCodeListener falls
     * back to it when settings hold no stored code; refreshQRCode's local variable of the same
     * name shadows it.
     */
    private String qrCodeBase64;

    /**
     * Removes itself on the first layout change, so the content animation starts once rather than
     * on every later relayout.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener = (View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
        removeOnLayoutChangeListener(view);
        startContentAnimation(view);
    };

    private void removeOnLayoutChangeListener(View view) {
        view.removeOnLayoutChangeListener(onLayoutChangeListener);
    }

    public static DragonSeatCardFragment newInstance() {
        return new DragonSeatCardFragment();
    }

    public DragonSeatCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_fragment_dragon_seat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        cardBackground = (ImageView) view.findViewById(R.id.card_image);
        qrCodeImage = (ImageView) view.findViewById(R.id.qrcode_image);
        viewFlipper = view.findViewById(R.id.view_flipper);
        profileImage = (ImageView) view.findViewById(R.id.card_profile_image);
        lastTimeRefresh = (TextView) view.findViewById(R.id.card_qrcode_last_time_refresh);
        nameCard = (TextView) view.findViewById(R.id.card_name_field);
        numberCard = (TextView) view.findViewById(R.id.card_number_field);
        row = view.findViewById(R.id.card_qrcode_seat_info_row);
        sector = view.findViewById(R.id.card_qrcode_seat_info_sector);
        door = view.findViewById(R.id.card_qrcode_seat_info_door);
        seat = view.findViewById(R.id.card_qrcode_seat_info_seat);
        warningBanner = view.findViewById(R.id.card_qrcode_fees_banner);
        seatInfo = view.findViewById(R.id.card_qrcode_seat_info);
        userBalanceGroup = view.findViewById(R.id.card_qrcode_user_balance_group);
        userBalance = view.findViewById(R.id.card_qrcode_user_balance);
        userBalanceInfo = view.findViewById(R.id.card_qr_code_user_balance_info);

        // If the view is already laid out with no pending layout, animate at once; otherwise defer
        // to the first layout pass through the self-removing listener.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            startContentAnimation(view);
        } else {
            view.addOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    /**
     * Fades the root to full opacity over 200 ms. Content is filled and the flipper made visible
     * when the fade starts, and the delayed flip message is posted when it ends.
     */
    private void startContentAnimation(View view) {
        view.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setContent();
                        viewFlipper.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                });
    }

    /**
     * The QR code is refreshed first, with its own attachment guard. Name, number, background,
     * seats and photo are filled only while the fragment is attached and a user is logged in.
     */
    private void setContent() {
        refreshQRCode();
        final UserModel loggedUser = UserUtils.getLoggedUser();
        if (isAdded() && getActivity() != null && loggedUser != null) {
            nameCard.setText(loggedUser.getNameToDisplay());
            numberCard.setText(loggedUser.getMembership().getCodeToDisplay());
            cardBackground.setImageResource(loggedUser.getCardImageResource());
            setSeatInfo();
            loadPhoto();
        }
    }

    /**
     * Builds one switcher label per seat in list order, then selects the first seat and sets the
     * balance. It expects at least one seat, since an empty list makes seats.get(0) throw.
     */
    private void setSeatInfo() {
        Membership membership = UserUtils.getSessionData().getUser().getMembership();
        final List<Seat> seats = membership.getSeats();
        int index = 0;

        for (Seat seat : seats) {
            TextView seatSwitcher = (TextView) LayoutInflater.from(seatInfo.getContext())
                    .inflate(R.layout.card_qrcode_face_stadium_switcher, seatInfo, false);
            String text = seat.getPlace().getName();

            // Place and competition-access ids are numeric strings; a non-numeric one makes
            // Integer.parseInt throw NumberFormatException.
            if (Integer.parseInt(seat.getPlace().getId()) == 1) {
                // For place 1 only, the label follows competition access: null or 1 gives the
                // league text, 2 the UEFA text, and any other value keeps the place name. For
                // example, place "1" with access "2" shows the UEFA text, upper-cased.
                if (seat.getCompetitionAccess() == null || Integer.parseInt(seat.getCompetitionAccess()) == 1) {
                    text = getString(R.string.card_qrcode_seat_info_access_league);
                } else if (Integer.parseInt(seat.getCompetitionAccess()) == 2) {
                    text = getString(R.string.card_qrcode_seat_info_access_uefa);
                }
            }
            seatSwitcher.setText(text.toUpperCase());

            // Copies the loop counter into a final local so each click handler keeps its own
            // seat's index rather than the final count.
            final int finalIndex = index;
            seatSwitcher.setOnClickListener(view -> {
                setSeatValues(finalIndex, seats.get(finalIndex));
            });

            seatInfo.addView(seatSwitcher);
            index++;
        }

        // Seat 0 is shown by default whenever the seat list is built.
        setSeatValues(0, seats.get(0));
        setUserBalance(membership);
    }

    /**
     * Marks only the child at the given index as selected. This assumes child i of seatInfo is the
     * switcher for seat i, as setSeatInfo adds them. It then writes that seat's four values as
     * text.
     */
    private void setSeatValues(int selected, Seat selectedSeat) {
        int i = 0;
        while (i < seatInfo.getChildCount()) {
            seatInfo.getChildAt(i).setSelected(i == selected);
            i++;
        }

        seat.setText(String.valueOf(selectedSeat.getSeat()));
        door.setText(String.valueOf(selectedSeat.getDoor()));
        sector.setText(String.valueOf(selectedSeat.getSector()));
        row.setText(String.valueOf(selectedSeat.getRow()));
    }

    /**
     * Shows the balance group only when both the membership and its balance are non-null;
     * otherwise the group is GONE and takes no space.
     */
    private void setUserBalance(Membership membership) {
        boolean visible = membership != null && membership.getBalance() != null;
        userBalanceGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            String balance = membership.getFormattedBalance();
            userBalance.setText(getString(R.string.card_qrcode_seat_info_user_balance, balance));
            userBalanceInfo.setOnClickListener((View view) -> {
                // Tapping the info icon opens the membership balance info URL in a custom tab.
                CustomTabsUtils.launchUrl(getContext(), Globals.MEMBERSHIP_BALANCE_INFO);
            });
        }
    }

    /**
     * Returns early when the fragment is detached or the profile has no image. The image is loaded
     * only when the context is a SuperActivity.
     */
    public void loadPhoto() {
        if (!isAdded()) return;
        LoginResponseModel sessionData = UserUtils.getSessionData();

        if (sessionData.getUser().getProfile() == null || TextUtils.isEmpty(sessionData.getUser().getProfile().getImage()))
            return;
        Context context = getContext();
        Drawable drawable = profileImage.getDrawable();

        if (context instanceof SuperActivity) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.card_photo_placeholder)
                    .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            Glide.with(context)
                    .asBitmap()
                    .load(sessionData.getUser().getProfile().getImage())
                    .transition(GenericTransitionOptions.<Bitmap>with(android.R.anim.fade_in))
                    .apply(options)
                    .into(new BitmapImageViewTarget(profileImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            profileImage.setImageBitmap(resource);
                        }
                    });
        }
    }

    /**
     * Opens the full-screen QR activity. It prefers the code stored in settings under
     * "preferences_v2:qrcode" and falls back to this fragment's generated base64; when both are
     * empty, the tap does nothing.
     */
    private View.OnClickListener qrCodeListener = v -> {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            Intent intent = new Intent(activity, QRCodeActivity.class);
            String qrCode = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode", String.class);
            if (TextUtils.isEmpty(qrCode) && !TextUtils.isEmpty(qrCodeBase64))
                qrCode = qrCodeBase64;

            if (!TextUtils.isEmpty(qrCode)) {
                intent.putExtra("qrcodeactivity:image_base64", qrCode);
                intent.putExtra("qrcodeactivity:image_from", "PersonalArea/Card/DragonSeat" + "/Fullscreen");
                // From Lollipop on, a shared-element transition named "qrcode" animates from the
                // card's QR image. Earlier versions use a plain fade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, qrCodeImage, "qrcode");
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    };

    /**
     * Used while the QR face shows the placeholder, so a tap explains the late fees instead of
     * opening a QR code.
     */
    private View.OnClickListener qrCodeListenerFees = v -> {
        showLateFeesDialog();
    };

    /**
     * Runs only while the fragment is attached. A valid membership (getIsValid() == 1) or an
     * already acknowledged fees popup hides the banner and shows a real code. Otherwise the banner
     * and placeholder are shown.
     */
    public void refreshQRCode() {
        if (isAdded() && getActivity() != null) {
            UserModel userModel = UserUtils.getLoggedUser();
            if ((userModel != null && userModel.getMembership().getIsValid() == 1) || UserUtils.feesPopupShown()) {
                warningBanner.setVisibility(View.GONE);

                String qrCodeBase64 = UserUtils.getQRCodeBase64();
                // A cached base64 image takes precedence, so a code is generated from the serial
                // key only when nothing is cached yet.
                if (!TextUtils.isEmpty(qrCodeBase64)) {
                    Bitmap qrCodeImg = Utils.decodeBase64(qrCodeBase64);
                    qrCodeImage.setImageBitmap(qrCodeImg);
                    qrCodeImage.setOnClickListener(qrCodeListener);

                } else {
                    if (userModel != null && !TextUtils.isEmpty(userModel.getMembership().getSerialKey())) {
                        // Encodes the serial key as a 500x500 QR code with a 1-module margin,
                        // UTF-8 and the lowest error correction level, L.
                        ByteArrayOutputStream stream = QRCode.from(userModel.getMembership().getSerialKey())
                                .withHint(EncodeHintType.MARGIN, 1)
                                .withSize(500, 500)
                                .withCharset("UTF-8")
                                .withErrorCorrection(ErrorCorrectionLevel.L)
                                .stream();

                        // Decodes the encoded image bytes back into a bitmap for the ImageView.
                        Bitmap qrCodeImg = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                        qrCodeImage.setImageBitmap(qrCodeImg);
                        qrCodeImage.setOnClickListener(qrCodeListener);
                        // Keeps the image in the field for the click listener and persists it, so
                        // later refreshes take the cached branch.
                        this.qrCodeBase64 = Utils.encodeTobase64(qrCodeImg);
                        UserUtils.saveQRCodeBase64(this.qrCodeBase64);
                    }
                }
            } else {
                warningBanner.setVisibility(View.VISIBLE);
                qrCodeImage.setImageResource(R.drawable.qrcode_placeholder);
                qrCodeImage.setOnClickListener(qrCodeListenerFees);
            }

            // The last-update value is a millisecond epoch timestamp stored as a string. A
            // non-numeric value makes Long.parseLong throw.
            String timestamp = UserUtils.getQRCodeLastUpdate();
            if (TextUtils.isEmpty(timestamp)) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // when a timestamp later appears.
                lastTimeRefresh.setVisibility(View.INVISIBLE);
            } else {
                long time = Long.parseLong(timestamp);
                // Formats the timestamp as "yyyy-MM-dd HH:mm"; for example, a value of 0 becomes
                // the epoch instant formatted as 1970-01-01 with the hour shown.
                String lastUpdate = DateUtils.dateToString(new Date(time), "yyyy-MM-dd HH:mm");
                lastTimeRefresh.setVisibility(View.VISIBLE);
                lastTimeRefresh.setText(getString(R.string.card_qrcode_last_time_refresh_text, lastUpdate));
            }
        }
    }

    /**
     * Is a no-op before the view is created. Otherwise it flips right-to-left over 100 ms,
     * whichever face is showing.
     */
    public void rotate() {
        if (viewFlipper == null)
            return;
        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 100);
    }

    // Flips the card once after the content animation, if the front face is still shown
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first child triggers the flip, so a card the user has already turned is
            // left alone. The message's contents are never inspected.
            if (viewFlipper != null && viewFlipper.getDisplayedChild() == 0) {
                rotate();
            }
        }
    };

    /**
     * Uses the same callback for the whole decision. Confirming stores the acknowledgement and
     * then refreshes, so refreshQRCode sees feesPopupShown and shows the real code. Dismissing via
     * the negative action changes nothing, leaving the placeholder and banner in place.
     */
    private void showLateFeesDialog() {
        TargaryenDialog.showCommonDialog(getActivity(),
                getString(R.string.card_dragon_seat_late_fees_title).toUpperCase(Locale.getDefault()),
                getString(R.string.card_dragon_seat_late_fees_message),
                getString(R.string.app_ok),
                new TargaryenDialog.TargaryenDialogCallback() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        UserUtils.setFeesPopupShown(true);
                        refreshQRCode();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {

                    }
                });
    }
}
