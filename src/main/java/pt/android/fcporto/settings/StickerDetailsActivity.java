/*
 * Shows the sticker pack screen with a toolbar that navigates up and an add button. A tap builds
 * an intent with WhatsApp's enable-sticker-pack action, carrying the pack id, the app's content
 * provider authority and the pack name, and starts it. When no app handles the action, a snackbar
 * shows an error instead of the activity crashing.
 */
package pt.android.fcporto.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pt.android.fcporto.BuildConfig;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.utils.Utils;

/**
 * The club's WhatsApp sticker pack: what it is and a button that asks WhatsApp to add it (the
 * pack is served by the app's sticker content provider).
 */
public class StickerDetailsActivity extends SuperActivity {

    private static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    private static final String STICKER_PACK_ID = "1";

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, StickerDetailsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_details);
        Toolbar toolbar = findViewById(R.id.sticker_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.stickers_details_title);
        findViewById(R.id.sticker_details_add).setOnClickListener(v -> addStickerPack());
    }

    private void addStickerPack() {
        Intent intent = new Intent(ACTION_ENABLE_STICKER_PACK);
        // The id and authority together point the receiving app at this pack in the content
        // provider named by BuildConfig.
        intent.putExtra("sticker_pack_id", STICKER_PACK_ID);
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", getString(R.string.stickers_details_title));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.showSnackbar(this, getString(R.string.stickers_details_add_error));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back the same way as the back key; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }
}
