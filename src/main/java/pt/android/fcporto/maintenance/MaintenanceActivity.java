/*
 * Shows a maintenance screen with a title and message, and lets the user retry a status check by
 * tapping the content or either error layout; a successful check opens MainActivity and closes
 * this screen. A ViewFlipper switches between loading, network-error, generic-error and content
 * children, and the loading animation runs only while the loading child is shown. The title and
 * message come from the intent extras at creation and can later be replaced by a MaintenanceEvent
 * delivered over EventBus on the main thread, which also returns the flipper to the content child.
 * The activity stays registered on the default bus from onCreate until onDestroy.
 */
package pt.android.fcporto.maintenance;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.MaintenanceEvent;

public class MaintenanceActivity extends AppCompatActivity {

    public static final String BUNDLE_MAINTENANCE_TITLE = "maintenance.title";
    public static final String BUNDLE_MAINTENANCE_MESSAGE = "maintenance.message";

    /**
     * These indices select children of the flipper by position, so they must follow the order of
     * its children in the layout.
     */
    private static final int FLIPPER_LOADING = 0;
    private static final int FLIPPER_NETWORK_ERROR = 1;
    private static final int FLIPPER_GENERIC_ERROR = 2;
    private static final int FLIPPER_CONTENT = 3;

    private ViewFlipper mViewFlipper;
    private View mLoading;
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    /**
     * Both stay null when the intent has no extras at all; the string-resource defaults apply only
     * when extras exist but lack a key.
     */
    private String title;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this screen only during that
        // span.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_maintenance);
        readBundle();
        initViews();
        showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void readBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(BUNDLE_MAINTENANCE_TITLE, getString(R.string.maintenance_mode_title));
            message = bundle.getString(BUNDLE_MAINTENANCE_MESSAGE, getString(R.string.maintenance_mode_message));
        }
    }

    private void initViews() {
        mViewFlipper = findViewById(R.id.maintenance_view_flipper);
        mLoading = findViewById(R.id.loading);
        mTitleTextView = findViewById(R.id.maintenance_title);
        mMessageTextView = findViewById(R.id.maintenance_message);
        mTitleTextView.setText(title);
        mMessageTextView.setText(message);

        findViewById(R.id.content_layout).setOnClickListener(tryAgainListener);
        findViewById(R.id.error_layout_generic).setOnClickListener(tryAgainListener);
        findViewById(R.id.error_layout_network).setOnClickListener(tryAgainListener);
    }

    /**
     * As a field initializer this runs at construction, before onCreate, so the listener already
     * exists when initViews attaches it to the three layouts.
     */
    private View.OnClickListener tryAgainListener = view -> {
        showLoadingView();
        checkStatus();
    };

    private void checkStatus() {
        // The outcome comes back through the callback: any success opens the feed, whatever the
        // body holds, and a failure is split by isNetworkError into the network or the generic
        // error child.
        CommonClient.getInstance().getStatus().enqueue(new TargaryanCallback<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> data) {
                showFeedActivity();
            }

            @Override
            public void onFailure(ResponseError error) {
                if (error.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }
        });
    }

    private void showFeedActivity() {
        // Calling finish after starting MainActivity removes this screen from the back stack, so
        // Back does not return to it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaintenanceEvent maintenanceEvent) {
        // A null or empty field falls back to the default string; for example, an event with title
        // "" and message "Back soon" shows the default title with "Back soon".
        title = getMaintenanceTitle(maintenanceEvent.getTitle());
        message = getMaintenanceMessage(maintenanceEvent.getMessage());
        mTitleTextView.setText(title);
        mMessageTextView.setText(message);
        showContent();
    }

    private String getMaintenanceTitle(String title) {
        return TextUtils.isEmpty(title) ? getString(R.string.maintenance_mode_title) : title;
    }

    private String getMaintenanceMessage(String message) {
        return TextUtils.isEmpty(message) ? getString(R.string.maintenance_mode_message) : message;
    }


    private void showLoadingView() {
        // The cast requires the loading view's background to be an AnimationDrawable, otherwise
        // each of these show methods throws ClassCastException.
        mViewFlipper.setDisplayedChild(FLIPPER_LOADING);
        ((AnimationDrawable) mLoading.getBackground()).start();
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(FLIPPER_NETWORK_ERROR);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(FLIPPER_GENERIC_ERROR);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    private void showContent() {
        mViewFlipper.setDisplayedChild(FLIPPER_CONTENT);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

}
