/*
 * Shows a voucher's serial key as a barcode image and, once a bitmap is shown, hands it to a click
 * listener as a Base64 PNG. setCode stores the key and type and calls loadCode. After a short
 * delay, loadCode sizes the code from the current drawable, then tries an in-memory cache, then
 * Glide, and finally local generation through BarcodeUtils. Every path that displays a bitmap also
 * records its Base64, and clicks are reported only after that has happened.
 */
package pt.android.fcporto.member.vouchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.utils.barcodes.BarcodeCache;
import pt.android.fcporto.utils.barcodes.BarcodeUtils;

public class VoucherCodeView extends LinearLayout {

	private String mSerialKey;
	private OnCodeClickListener mCodeClickListener;
	private CodeType mType;
	private String mBase64;
	/**
	 * Format of the latest load. The generation callback compares against it, so a result for
	 * another format is not displayed.
	 */
	private BarcodeFormat curBarcodeFormat = BarcodeFormat.CODE_128;


	public VoucherCodeView(Context context) {
		this(context, null);
	}

	public VoucherCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoucherCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.voucher_qrcode_layout, this);
		setContent();
	}

	private void setContent() {
		findViewById(R.id.code_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCodeClickListener != null && !TextUtils.isEmpty(mBase64)) {
					mCodeClickListener.onCodeClick(mBase64, mType);
				}
			}
		});
	}

	public void loadCode() {
		// There is nothing to draw until setCode has supplied a key.
		if (mSerialKey == null) {
			return;
		}

		final ImageView codeImageView = findViewById(R.id.code_image);
		// Delayed by 100 ms, so the measurements below use whatever drawable is in place by then.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				final boolean isQrCode = isQRCode();

				// Sizes are 1.5 times the current drawable's intrinsic size. A 100 by 40 drawable
				// gives width 150 and height 60, and a QR code would use the height for both
				// sides.
				int height = (int) (codeImageView.getDrawable().getIntrinsicHeight() * 1.5F);
				int width = (int) ((isQrCode ?
						height :
						codeImageView.getDrawable().getIntrinsicWidth()) * 1.5);

				Log.d(Globals.TAG, "Width: " + width + " Height: " + height);
				// A drawable with no intrinsic size gives zero here, and nothing is loaded.
				if (width == 0 || height == 0) {
					return;
				}

				codeImageView.setImageResource(getBarcodePlaceholderResId(isQrCode));

				final BarcodeFormat barcodeFormat = getBarcodeFormat(isQrCode);

				curBarcodeFormat = barcodeFormat;

				// The key is the serial followed by the type name, giving each serial its own
				// cache entry.
				final String codeCacheKey = mSerialKey + getBarcodeCacheKeySuffix(isQrCode);

				Bitmap bitmap = BarcodeCache.getInstance().getLru().get(codeCacheKey);
				// A recycled bitmap can't be drawn, so that case falls through to a fresh load.
				if (bitmap != null && !bitmap.isRecycled()) {
					codeImageView.setImageBitmap(bitmap);
					calculateBarcodeBase64String(bitmap);
				} else {
					loadBarcodeFromUrlInto(codeImageView, isQrCode, height, width, barcodeFormat, codeCacheKey);
				}
			}
		}, 100);
	}

	private void loadBarcodeFromUrlInto(final ImageView codeImageView, final boolean isQrCode,
										final int height, final int width, final BarcodeFormat barcodeFormat, final String codeCacheKey) {
		// Glide receives the same string as the cache key as its model.
		String urlKey = mSerialKey + getBarcodeCacheKeySuffix(isQrCode);
		CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				BarcodeCache.getInstance().getLru().put(codeCacheKey, resource);
				// The result is cached even when it is not displayed.
				if (codeCacheKey.contains(VoucherCodeView.this.getBarcodeCacheKey())) {
					codeImageView.setImageBitmap(resource);
					calculateBarcodeBase64String(resource);
				}
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				// Local generation is the fallback whenever Glide can't produce a bitmap.
				generateBarCode(codeImageView, height, width, barcodeFormat, codeCacheKey);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
			}
		};

		Glide.with(getContext())
				.asBitmap()
				.load(urlKey)
				.placeholder(getBarcodePlaceholderResId(isQrCode))
				.into(target);
	}

	private void generateBarCode(final ImageView codeImageView, int height, int width, BarcodeFormat barcodeFormat, final String codeCacheKey) {
		BarcodeUtils.generateBarCode(mSerialKey, barcodeFormat, height, width, (bitmap, format) -> {
			if (bitmap != null) {
				BarcodeCache.getInstance().getLru().put(codeCacheKey, bitmap);
				if (curBarcodeFormat.equals(format)) {
					codeImageView.setImageBitmap(bitmap);
					calculateBarcodeBase64String(bitmap);
				}
			} else {
				Log.e(Globals.TAG, "User barcode generation failed.");
			}
		});
	}

	private void calculateBarcodeBase64String(final Bitmap resource) {
		// Only the first bitmap shown is encoded, and later loads keep the stored string.
		if (TextUtils.isEmpty(mBase64)) {
			mBase64 = convertBitmapToBase64(resource);
		}
	}

	private String getBarcodeCacheKey() {
		return CodeType.BARCODE.toString();
	}

	private boolean isQRCode() {
		// Always false, so every load uses CODE_128 and the barcode placeholder.
		return false;
	}

	private BarcodeFormat getBarcodeFormat(boolean isQR) {
		return isQR ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128;
	}

	private String getBarcodeCacheKeySuffix(boolean isQR) {
		return CodeType.BARCODE.toString();
	}

	public void setCode(String serialKey, CodeType type) {
		mSerialKey = serialKey;
		mType = type;

		loadCode();
	}

	public void setCodeClickListener(OnCodeClickListener listener) {
		mCodeClickListener = listener;
	}

	public interface OnCodeClickListener {

		void onCodeClick(String base64Barcode, CodeType type);
	}

	public enum CodeType {
		BARCODE
	}

	public String convertBitmapToBase64(final Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. The DEFAULT flag wraps the
		// Base64 output into lines.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream .toByteArray();
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	private int getBarcodePlaceholderResId(boolean isQR) {
		return R.drawable.barcode_placeholder;
	}
}
