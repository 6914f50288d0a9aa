package pt.android.fcporto;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.maintenance.MaintenanceActivity;
import pt.android.fcporto.utils.MaintenanceEvent;

/**
 * Base activity of the app's screens. While started it listens for the MaintenanceEvent that
 * TargaryanCallback posts on HTTP 503 and opens the maintenance screen with its title and message.
 */
public class SuperActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is registered only between onStart and onStop, so only a started screen
        // reacts to the event. Register and unregister must stay paired, since EventBus rejects a
        // second registration of the same object.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivers the event on the UI thread, where the maintenance screen can be started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaintenanceEvent(MaintenanceEvent event) {
        // Empty texts are sent as null so the maintenance screen falls back to its own strings.
        Intent intent = new Intent(this, MaintenanceActivity.class);
        intent.putExtra(MaintenanceActivity.BUNDLE_MAINTENANCE_TITLE, TextUtils.isEmpty(event.getTitle()) ? null : event.getTitle());
        intent.putExtra(MaintenanceActivity.BUNDLE_MAINTENANCE_MESSAGE, TextUtils.isEmpty(event.getMessage()) ? null : event.getMessage());
        startActivity(intent);
    }
}
