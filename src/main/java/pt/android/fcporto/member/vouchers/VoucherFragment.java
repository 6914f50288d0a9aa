/*
 * Shows one voucher as a two-sided card. The front has the title, subtitle, description, expiry
 * date, cover image and a pager of codes; the back has the terms. newInstance stores the voucher
 * in the arguments and onCreate reads it back, so it is set before onViewCreated runs setupUI
 * (finds views, wires clicks) and then bindContent (fills them). Taps flip the card or swap the
 * cover for the codes pager. Code taps come back through onCodeClick, which opens QRCodeActivity
 * with the tapped code and logs an analytics event.
 */
package pt.android.fcporto.member.vouchers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.viewpagerindicator.CirclePageIndicator;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.member.card.QRCodeActivity;
import pt.android.fcporto.models.Voucher;
import pt.android.fcporto.utils.AnimationFactory;
import pt.android.fcporto.utils.RoundedCornersTransformation;
import pt.android.fcporto.utils.StringFormatUtils;
import pt.fenvenor.utils.TPDateUtils;

public class VoucherFragment extends Fragment implements VoucherCodeView.OnCodeClickListener {

    /**
     * Key that both newInstance and onCreate use, so the voucher written into the arguments is the
     * one read back.
     */
    private static final String VOUCHER_BUNDLE = "user.voucher";
    /**
     * Output pattern for the expiry date: day and month as two digits each, then a four-digit
     * year, separated by slashes.
     */
    public static final String VOUCHER_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Assigned once in onCreate; bindContent and onCodeClick read it without a null check, so the
     * arguments must carry a voucher.
     */
    private Voucher mVoucher;

    private TextView mVoucherValue;
    private TextView mVoucherType;
    private TextView mVoucherDescription;
    private ImageView mVoucherImage;
    private TextView mVoucherCodeValue;

    private ViewPager mVoucherCodesPager;
    private CirclePageIndicator mVoucherCodesPagerIndicator;

    private ImageView mVoucherCloseCodesIcon;
    private ImageView mVoucherShowCodesIcon;
    private ViewFlipper mViewFlipper;
    private TextView mVoucherDate;
    private View mInfoBtn;
    private View mBackBtn;
    private TextView mBackSubtitle;
    private TextView mBackDescription;
    private TextView mBackTitle;

    /**
     * Passing the voucher as a Parcelable in the arguments lets Android hand it back when it
     * recreates the fragment, which a constructor argument would not survive.
     */
    public static VoucherFragment newInstance(Voucher voucher) {
        VoucherFragment fragment = new VoucherFragment();
        Bundle args = new Bundle();
        args.putParcelable(VOUCHER_BUNDLE, voucher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVoucher = getArguments().getParcelable(VOUCHER_BUNDLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voucher_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI();
        bindContent();
    }

    /**
     * Called from onViewCreated, so getView already returns the inflated layout; the early return
     * only matters if it were called at another time.
     */
    private void setupUI() {
        View rootView = getView();

        if (rootView == null) return;

        mViewFlipper = rootView.findViewById(R.id.view_flipper);
        mInfoBtn = rootView.findViewById(R.id.vouchers_item_info);
        mVoucherValue = rootView.findViewById(R.id.vouchers_item_value);
        mVoucherType = rootView.findViewById(R.id.vouchers_item_voucher_type);
        mVoucherDescription = rootView.findViewById(R.id.vouchers_item_voucher_hint);
        mVoucherImage = rootView.findViewById(R.id.vouchers_item_image);
        mVoucherCodesPager = rootView.findViewById(R.id.vouchers_item_codes_viewpager);
        mVoucherCodeValue = rootView.findViewById(R.id.vouchers_item_code_value);
        mVoucherCodesPagerIndicator = rootView.findViewById(R.id.vouchers_item_codes_pager_indicator);
        mVoucherCloseCodesIcon = rootView.findViewById(R.id.vouchers_item_close_codes);
        mVoucherShowCodesIcon = rootView.findViewById(R.id.vouchers_item_show_codes);
        mVoucherDate = rootView.findViewById(R.id.vouchers_item_voucher_end_time);
        mBackBtn = rootView.findViewById(R.id.vouchers_item_back_card_icon);
        mBackTitle = rootView.findViewById(R.id.vouchers_item_back_title);
        mBackSubtitle = rootView.findViewById(R.id.vouchers_item_back_subtitle);
        mBackDescription = rootView.findViewById(R.id.vouchers_item_back_description);

        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        mVoucherDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        mVoucherCloseCodesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCodes();
            }
        });

        mVoucherShowCodesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodes();
            }
        });
    }

    /**
     * Title, subtitle and description each use GONE when empty, so a missing field takes no space
     * instead of leaving a blank line.
     */
    private void bindContent() {
        if (!TextUtils.isEmpty(mVoucher.getTitle())) {
            mVoucherValue.setText(mVoucher.getTitle());
            mVoucherValue.setVisibility(View.VISIBLE);
        } else {
            mVoucherValue.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mVoucher.getSubtitle())) {
            mVoucherType.setText(mVoucher.getSubtitle());
            mVoucherType.setVisibility(View.VISIBLE);
        } else {
            mVoucherType.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mVoucher.getDescription())) {
            mVoucherDescription.setText(mVoucher.getDescription());
            mVoucherDescription.setVisibility(View.VISIBLE);
        } else {
            mVoucherDescription.setVisibility(View.GONE);
        }

        // The expiration string is parsed with the pattern "yyyy-MM-dd HH:mm" and reformatted to
        // VOUCHER_DATE_FORMAT, which drops the time, before it is inserted into the validity
        // label.
        String validityDateFormatted = TPDateUtils.formatDateFromString("yyyy-MM-dd HH:mm", VOUCHER_DATE_FORMAT, mVoucher.getExpirationDate());
        mVoucherDate.setText(getString(R.string.voucher_validity_date, validityDateFormatted));

        mVoucherCodeValue.setText(mVoucher.getSerialKey());

        loadVoucher(mVoucher.getCover().getUrl());

        // Null or empty title and subtitle become "", because passing null as a format argument
        // would print the word "null" in the back title.
        String voucherTitle = !TextUtils.isEmpty(mVoucher.getTitle()) ? mVoucher.getTitle() : "";
        String voucherSubtitle = !TextUtils.isEmpty(mVoucher.getSubtitle()) ? mVoucher.getSubtitle() : "";
        mBackTitle.setText(getString(R.string.voucher_back_title, voucherTitle, voucherSubtitle));
        mBackSubtitle.setText(mVoucher.getTermsTitle());
        // The back description is filled by StringFormatUtils from the terms text rather than by a
        // plain setText.
        StringFormatUtils.setHtmlAndMakeLinksClickable(mBackDescription, mVoucher.getTermsDescription());

        // This fragment is passed as the code-click listener, so taps on codes inside the pager
        // arrive at onCodeClick. The indicator is attached after the adapter is set so it can read
        // the page count.
        mVoucherCodesPager.setAdapter(new VoucherCodesAdapter(getContext(), this, mVoucher.getSerialKey()));
        mVoucherCodesPagerIndicator.setViewPager(mVoucherCodesPager);
    }

    /**
     * RESOURCE disk caching stores the transformed image, so later loads skip the crop and
     * rounding. The corner radius is a pixel dimension truncated to int, so 12.75 becomes 12, and
     * only the bottom corners are rounded.
     */
    private void loadVoucher(String imgUrl) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop();
        float cornerRadius = getResources().getDimension(R.dimen.vouchers_item_shape_rounded_corner_radius);
        Glide.with(getContext())
                .load(imgUrl).apply(options)
                .transform(new CenterCrop(), new RoundedCornersTransformation(getContext(), (int) cornerRadius, 0, RoundedCornersTransformation.CornerType.BOTTOM))
                .into(mVoucherImage);
    }

    /**
     * Public and null-guarded, so a call before setupUI has assigned the flipper does nothing. The
     * flip runs right-to-left over 150 ms.
     */
    public void flipCard() {
        if (mViewFlipper == null) {
            return;
        }
        AnimationFactory.flipTransition(mViewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 150L);
    }

    /**
     * showCodes and hideCodes mirror each other: the close and show icons swap, and the codes
     * pager swaps with the cover image. The pager indicator stays INVISIBLE in both states.
     * INVISIBLE rather than GONE keeps the layout size fixed.
     */
    private void showCodes() {
        mVoucherCloseCodesIcon.setVisibility(View.VISIBLE);
        mVoucherShowCodesIcon.setVisibility(View.INVISIBLE);
        mVoucherCodesPagerIndicator.setVisibility(View.INVISIBLE);
        mVoucherCodeValue.setVisibility(View.VISIBLE);
        mVoucherCodesPager.setVisibility(View.VISIBLE);
        mVoucherImage.setVisibility(View.INVISIBLE);
    }

    private void hideCodes() {
        mVoucherCloseCodesIcon.setVisibility(View.INVISIBLE);
        mVoucherShowCodesIcon.setVisibility(View.VISIBLE);
        mVoucherCodesPagerIndicator.setVisibility(View.INVISIBLE);
        mVoucherCodeValue.setVisibility(View.INVISIBLE);
        mVoucherCodesPager.setVisibility(View.INVISIBLE);
        mVoucherImage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without acting if the fragment is no longer attached to an activity or the code
     * value is empty. BARCODE maps to "BarCode" and every other type to "QRCode"; that label goes
     * into both the intent and the analytics event.
     */
    @Override
    public void onCodeClick(String value, VoucherCodeView.CodeType type) {
        Log.d(Globals.TAG, "onCodeClick: " + mVoucher.getSerialKey());

        final Activity activity = getActivity();

        if (activity == null || !isAdded() || TextUtils.isEmpty(value)) return;

        String typeStr = (type == VoucherCodeView.CodeType.BARCODE) ? "BarCode" : "QRCode";

        Intent actVoucherIntent = new Intent(activity, QRCodeActivity.class);
        // The tapped code's value is sent under the image_base64 key, and the voucher id and type
        // label go in image_from.
        actVoucherIntent.putExtra("qrcodeactivity:image_base64", value);
        // e.g. "Voucher/QRCode/42".
        actVoucherIntent.putExtra("qrcodeactivity:image_from", "Voucher/".concat(typeStr).concat("/").concat(mVoucher.getId()));
        GAnalytics.sendEvent("Vouchers", "Expand", typeStr, mVoucher.getId());

        // On Lollipop and later the codes pager is the shared element, named "qrcode", in the
        // transition to the new activity. Older versions use a fade-in/fade-out instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity, mVoucherCodesPager, "qrcode").toBundle();
            activity.startActivity(actVoucherIntent, options);
        } else {
            activity.startActivity(actVoucherIntent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
