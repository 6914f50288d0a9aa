/*
 * Shows a QR code, passed in as a Base64 string extra, on its own screen with window brightness
 * raised to full and the screen kept on. Tapping the image behaves like back. On Lollipop and
 * newer it closes by reversing the activity transition; older versions finish with a fade. The
 * IMAGE_FROM extra is reported to analytics as the screen name.
 */
package pt.android.fcporto.member.card;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.utils.Utils;

/**
 * Activity for card id. Shows only the QR Code from card id.
 */
public class QRCodeActivity extends SuperActivity {

    /**
     * Intent extra keys under which callers pass the encoded image and the source screen name.
     */
    public final static String IMAGE_BASE64 = "qrcodeactivity:image_base64";
    public final static String IMAGE_FROM = "qrcodeactivity:image_from";

    String img;
    String imageFrom;
    ImageView qrCode;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // A screenBrightness of 1F overrides the user's brightness for this window only, so the
        // code is easier to scan.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qrcode);

        qrCode = findViewById(R.id.activity_qrcode_image);

        img = getIntent().getStringExtra(IMAGE_BASE64);
        imageFrom = getIntent().getStringExtra(IMAGE_FROM);

        // A missing or empty extra leaves the image view without a bitmap.
        if (!TextUtils.isEmpty(img)) {
            Bitmap bitmap = Utils.decodeBase64(img);
            qrCode.setImageBitmap(bitmap);
        }

        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The screen view is sent even when no IMAGE_FROM extra was given.
        GAnalytics.sendScreenView(imageFrom);
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition exists only from API 21; older devices use finish with a fade
        // animation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
