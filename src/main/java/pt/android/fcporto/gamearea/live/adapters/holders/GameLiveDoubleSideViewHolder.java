/*
 * Shared holder for rows that place an event on either the home or the away half. Its own bind
 * does nothing. Subclasses choose a side and call bindRegularHomeViewHolder or
 * bindRegularAwayViewHolder. Each of these hides the opposite half and then fills its own title,
 * subtitle or video label, and icon. The home and away paths are mirror copies working on separate
 * view sets, and video clicks go back through the multimedia callback given at construction.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.adapters.GameLiveMultimediaInterface;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameLiveDoubleSideViewHolder extends GameLiveViewHolder {

    /**
     * Extra-info keys and value: action equal to open_video, ignoring case, turns the subtitle
     * slot into a video label, and the label responds to clicks only when a video_url key exists.
     */
    private static final String ACTION = "action";
    private static final String OPEN_VIDEO = "open_video";
    private static final String VIDEO_URL = "video_url";

    /**
     * May be null; video clicks are then ignored.
     */
    private GameLiveMultimediaInterface mInterface;

    /**
     * Containers, subtitles and video labels are package-visible so
     * GameLiveExtraTimeEventViewHolder can hide both halves for its neutral state.
     */
    View homeContainer;
    private TextView homeTitle;
    TextView homeSubtitle;
    private ImageView homeIcon;
    TextView homeVideoLabel;

    View awayContainer;
    private TextView awayTitle;
    TextView awaySubtitle;
    private ImageView awayIcon;
    TextView awayVideoLabel;

    /**
     * Views are looked up once; the layout must hold every id used here, or the bind methods will
     * work on null views.
     */
    public GameLiveDoubleSideViewHolder(View itemView, GameLiveMultimediaInterface multimediaInterface) {
        super(itemView);

        this.mInterface = multimediaInterface;

        homeContainer = itemView.findViewById(R.id.game_area_live_item_event_home_container);
        homeIcon = itemView.findViewById(R.id.game_area_live_item_event_home_icon);
        homeTitle = itemView.findViewById(R.id.game_area_live_item_event_home_title);
        homeSubtitle = itemView.findViewById(R.id.game_area_live_item_event_home_subtitle);
        homeVideoLabel = itemView.findViewById(R.id.game_area_live_item_event_home_video_label);

        awayContainer = itemView.findViewById(R.id.game_area_live_item_event_away_container);
        awayIcon = itemView.findViewById(R.id.game_area_live_item_event_away_icon);
        awayTitle = itemView.findViewById(R.id.game_area_live_item_event_away_title);
        awaySubtitle = itemView.findViewById(R.id.game_area_live_item_event_away_subtitle);
        awayVideoLabel = itemView.findViewById(R.id.game_area_live_item_event_away_video_label);
    }

    @Override
    public void bind(GameLiveEvent event) {}

    /**
     * The other half becomes INVISIBLE, not GONE, so it keeps its space and this half stays in
     * place; its subtitle and label are hidden too. Title, extra info and icon are then bound in
     * that order.
     */
    protected void bindRegularHomeViewHolder(final GameLiveEvent event) {
        awayContainer.setVisibility(View.INVISIBLE);
        awaySubtitle.setVisibility(View.GONE);
        awayVideoLabel.setVisibility(View.GONE);

        homeContainer.setVisibility(View.VISIBLE);

        bindRegularHomeVHTitle(event);
        bindRegularHomeVHExtraInfo(event);
        bindRegularHomeVHIcon(event);
    }

    /**
     * Cleared when absent so a recycled row does not keep the previous event's title.
     */
    private void bindRegularHomeVHTitle(GameLiveEvent event) {
        // Title
        if (event.getTitle() != null) {
            homeTitle.setText(event.getTitle().getLocalizedValue());
        } else {
            homeTitle.setText("");
        }
    }

    /**
     * With an extra-info map the plain subtitle is never shown; subtitle text can only appear
     * inside the video label, and only when action is open_video. Without the map the label is
     * hidden and the subtitle shows when non-empty. Example: extra info {action: OPEN_VIDEO,
     * video_url: ...} with subtitle "Watch" gives a visible, clickable label reading Watch.
     */
    private void bindRegularHomeVHExtraInfo(final GameLiveEvent event) {
        // Extra info
        if (event.getExtraInfo() != null) {
            homeSubtitle.setVisibility(View.GONE);

            if (event.getExtraInfo().containsKey(ACTION) && event.getExtraInfo().get(ACTION).equalsIgnoreCase(OPEN_VIDEO)) {
                homeVideoLabel.setVisibility(View.VISIBLE);

                // An empty subtitle leaves the label's current text as it is.
                if (event.getSubtitle() != null && !TextUtils.isEmpty(event.getSubtitle().getLocalizedValue())) {
                    homeVideoLabel.setText(event.getSubtitle().getLocalizedValue());
                }

                if (event.getExtraInfo().containsKey(VIDEO_URL)) {
                    // The listener captures this event, so each bind replaces the previous one.
                    homeVideoLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInterface != null) {
                                mInterface.openVideo(event);
                            }
                        }
                    });
                } else {
                    // Cleared so a recycled row cannot open the video of the event it showed
                    // before.
                    homeVideoLabel.setOnClickListener(null);
                }

            } else {
                homeVideoLabel.setVisibility(View.GONE);
            }
        } else {
            homeVideoLabel.setVisibility(View.GONE);

            if (event.getSubtitle() != null && !TextUtils.isEmpty(event.getSubtitle().getLocalizedValue())) {
                homeSubtitle.setVisibility(View.VISIBLE);
                homeSubtitle.setText(event.getSubtitle().getLocalizedValue());
            } else {
                homeSubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An icon URL takes precedence. Without one, getResourceForMinuteSubtype gives a drawable id,
     * where -1 means none and hides the icon.
     */
    private void bindRegularHomeVHIcon(GameLiveEvent event) {
        // Icon
        final Context context = itemView.getContext();
        if (TextUtils.isEmpty(event.getIconUrl())) {
            int drawableId = GameAreaLiveGlobals.getResourceForMinuteSubtype(event);
            if (drawableId == -1) {
                homeIcon.setVisibility(View.GONE);
            } else {
                homeIcon.setVisibility(View.VISIBLE);
                homeIcon.setImageResource(drawableId);
            }
        } else {
            homeIcon.setVisibility(View.VISIBLE);

            Activity activity = null;
            // Glide is started only from a live Activity, since Glide rejects loads for a
            // destroyed one. With another context type or a finishing activity, the icon is made
            // visible but no new image is loaded.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity).load(event.getIconUrl()).into(homeIcon);
            }
        }
    }

    /**
     * Mirror of bindRegularHomeViewHolder for the away half, hiding the home half the same way.
     */
    protected void bindRegularAwayViewHolder(final GameLiveEvent event) {
        homeContainer.setVisibility(View.INVISIBLE);
        homeSubtitle.setVisibility(View.GONE);
        homeVideoLabel.setVisibility(View.GONE);

        awayContainer.setVisibility(View.VISIBLE);

        bindRegularAwayVHTitle(event);
        bindRegularAwayVHExtraInfo(event);
        bindRegularAwayVHIcon(event);
    }

    /**
     * Cleared when absent, as on the home side.
     */
    private void bindRegularAwayVHTitle(GameLiveEvent event) {
        // Title
        if (event.getTitle() != null) {
            awayTitle.setText(event.getTitle().getLocalizedValue());
        } else {
            awayTitle.setText("");
        }
    }

    /**
     * Same rules as bindRegularHomeVHExtraInfo, applied to the away subtitle and video label.
     */
    private void bindRegularAwayVHExtraInfo(final GameLiveEvent event) {
        // Extra info
        if (event.getExtraInfo() != null) {
            awaySubtitle.setVisibility(View.GONE);

            if (event.getExtraInfo().containsKey(ACTION) && event.getExtraInfo().get(ACTION).equalsIgnoreCase(OPEN_VIDEO)) {
                awayVideoLabel.setVisibility(View.VISIBLE);

                if (event.getSubtitle() != null && !TextUtils.isEmpty(event.getSubtitle().getLocalizedValue())) {
                    awayVideoLabel.setText(event.getSubtitle().getLocalizedValue());
                }

                if (event.getExtraInfo().containsKey(VIDEO_URL)) {
                    awayVideoLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInterface != null) {
                                mInterface.openVideo(event);
                            }
                        }
                    });
                } else {
                    // Cleared for the same recycling reason as on the home side.
                    awayVideoLabel.setOnClickListener(null);
                }

            } else {
                awayVideoLabel.setVisibility(View.GONE);
            }
        } else {
            awayVideoLabel.setVisibility(View.GONE);

            if (event.getSubtitle() != null && !TextUtils.isEmpty(event.getSubtitle().getLocalizedValue())) {
                awaySubtitle.setVisibility(View.VISIBLE);
                awaySubtitle.setText(event.getSubtitle().getLocalizedValue());
            } else {
                awaySubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same icon rules as the home side: URL first, else the subtype drawable, hidden on -1.
     */
    private void bindRegularAwayVHIcon(GameLiveEvent event) {
        // Icon
        final Context context = itemView.getContext();
        if (TextUtils.isEmpty(event.getIconUrl())) {
            int drawableId = GameAreaLiveGlobals.getResourceForMinuteSubtype(event);
            if (drawableId == -1) {
                awayIcon.setVisibility(View.GONE);
            } else {
                awayIcon.setVisibility(View.VISIBLE);
                awayIcon.setImageResource(drawableId);
            }
        } else {
            awayIcon.setVisibility(View.VISIBLE);

            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }

            // Same live-Activity check as the home icon before starting Glide.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity).load(event.getIconUrl()).into(awayIcon);
            }
        }
    }
}
