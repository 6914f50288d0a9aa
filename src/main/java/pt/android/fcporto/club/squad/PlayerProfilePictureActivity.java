/*
 * Shows a player's picture full screen with the name, number and position taken from intent
 * extras, and tapping the picture closes the screen. Glide loads the image at screen size with a
 * center crop. The name and the position slide up and fade in, with the position starting 100 ms
 * later, and the number pops in when the position's animation starts. A screen view is logged only
 * when a player id extra is present.
 */
package pt.android.fcporto.club.squad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.utils.AnimationListenerAdapter;
import pt.android.fcporto.utils.Utils;

public class PlayerProfilePictureActivity extends SuperActivity {

    /**
     * Intent extra keys that callers must use when starting this screen.
     */
    public static final String PLAYER_PROFILE_IMAGE = "playerprofilepicture:image";
    public static final String PLAYER_PROFILE_NAME = "playerprofilepicture:name";
    public static final String PLAYER_PROFILE_NUMBER = "playerprofilepicture:number";
    public static final String PLAYER_PROFILE_POSITION = "playerprofilepicture:position";
    public static final String PLAYER_ID = "playerprofilepicture:id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_profile_picture);
        final ImageView picture = findViewById(R.id.player_profile_activity_picture);

        String imagePath = getIntent().getStringExtra(PLAYER_PROFILE_IMAGE);

        // Glide rejects a destroyed activity, so the image load is skipped when the activity is
        // already finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            int width = Utils.getScreenWidth(this);
            int height = Utils.getScreenHeight(this);

            // override asks Glide to size the image to the screen, and centerCrop fills that area,
            // trimming whatever overflows.
            Glide.with(this)
                    .load(imagePath)
                    .override(width, height)
                    .centerCrop()
                    .into(picture);
        }

        picture.setOnClickListener((v) -> PlayerProfilePictureActivity.this.onBackPressed());


        final TextView txtPlayerName = findViewById(R.id.player_profile_activity_name);
        final TextView txtPlayerNumber = findViewById(R.id.player_profile_activity_number);
        final TextView txtPlayerPosition = findViewById(R.id.player_profile_activity_position);

        String playerName = getIntent().getStringExtra(PLAYER_PROFILE_NAME);
        txtPlayerName.setText(playerName);

        String playerNumber = getIntent().getStringExtra(PLAYER_PROFILE_NUMBER);
        txtPlayerNumber.setText(playerNumber);

        String playerPosition = getIntent().getStringExtra(PLAYER_PROFILE_POSITION);
        txtPlayerPosition.setText(playerPosition);

        txtPlayerName.startAnimation(getAnimationSet());

        // A separate set is built so that the delay and the listener apply only to the position
        // text, not to the name.
        AnimationSet setSlideUpAnim = getAnimationSet();
        setSlideUpAnim.setStartOffset(100);
        setSlideUpAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                Animation popInAnim = AnimationUtils.loadAnimation(PlayerProfilePictureActivity.this, R.anim.pop_in);
                txtPlayerNumber.startAnimation(popInAnim);
            }
        });

        txtPlayerPosition.startAnimation(setSlideUpAnim);

        // Builds the screen name from the id; for example, id 42 gives Player/42/Fullscreen.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(PLAYER_ID))) {
            GAnalytics.sendScreenView("Player/"
                    .concat(getIntent().getStringExtra(PLAYER_ID))
                    .concat("/Fullscreen"));
        }
    }

    /**
     * Replaces the default exit transition with a fade; it must run after super.onBackPressed has
     * started finishing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns a new set on each call, so two views never share one animation instance. Each view
     * slides up from 70% of its own height below its place to its place while fading from
     * transparent to opaque, over the platform's medium animation time. The false argument gives
     * each child its own interpolator.
     */
    private AnimationSet getAnimationSet() {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation slideUpAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0);
        slideUpAnimation.setFillAfter(true);

        AnimationSet setSlideUpAnim = new AnimationSet(false);
        setSlideUpAnim.addAnimation(slideUpAnimation);
        setSlideUpAnim.addAnimation(fadeInAnimation);
        setSlideUpAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return setSlideUpAnim;
    }

}
