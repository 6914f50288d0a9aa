/*
 * Shows the splash layout, updates the fixture shortcut and notification channels, then opens
 * MainActivity after a delay or at once when the logo is tapped. The delayed jump is handler
 * message code 0, so the tap, back and destroy paths remove it to stop it firing later.
 */
package pt.android.fcporto.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import pt.android.fcporto.R;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.utils.NotificationUtils;
import pt.android.fcporto.utils.ShortcutUtils;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds, so two seconds.
     */
    private static final int SPLASH_TIME = 2000;

    private Handler handler = new Handler(message -> {
        goToFeed();
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.splash_fcp_logo).setOnClickListener((view) -> {
            handler.removeCallbacks(null);
            // Drops the pending delayed message so goToFeed does not run a second time after this
            // tap.
            handler.removeMessages(0);

            goToFeed();
        });

        ShortcutUtils.setShortcutForFixture(this);
        NotificationUtils.updateNotificationChannels(this);

        handler.sendEmptyMessageDelayed(0, SPLASH_TIME);
    }

    private void goToFeed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(null);
        handler.removeMessages(0);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(0);

        super.onDestroy();
    }
}
