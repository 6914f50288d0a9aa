/*
 * Keeps the live game feed for a RecyclerView. addEvent, updateEvent and removeEvent match events
 * by id, ignoring case. addEvent and updateEvent also slide the changed event into place so the
 * list stays sorted by its order string, highest first. getItemViewType turns each event's numeric
 * type string into an int, and onCreateViewHolder maps that int back to one of five layouts or a
 * default one. Holders call back through an inner callback object to play a video: on a Chromecast
 * when updateMediaCast supplied a connected or connecting manager, otherwise in
 * GalleryVideoActivity.
 */
package pt.android.fcporto.gamearea.live.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveExtraTimeEventViewHolder;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveFreeTextViewHolder;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveRegularViewHolder;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveScoreEventViewHolder;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveSeparatorViewHolder;
import pt.android.fcporto.gamearea.live.adapters.holders.GameLiveViewHolder;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;
import pt.android.fcporto.gamearea.live.models.LocalizedString;
import pt.android.fcporto.utils.ChromeCastUtils;

public class GameLiveAdapter extends RecyclerView.Adapter<GameLiveViewHolder> {

    /**
     * Display order, descending by getOrder(), compared as text ignoring case; created in the
     * constructor and only changed through the mutators below.
     */
    private List<GameLiveEvent> mEvents;

    private LayoutInflater mInflater;

    private Context mContext;

    private String mHomeTeamBadge;

    private String mAwayTeamBadge;

    /**
     * Null until updateMediaCast is called; while null, clicks open the video locally.
     */
    private VideoCastManager mCastManager;

    /**
     * Given to the extra-time, free-text and minute holders so they can open a video and read the
     * item count and a neighbour's view type without holding the adapter.
     */
    private GameLiveMultimediaInterface mInterface = new GameLiveMultimediaInterface() {
        @Override
        public void openVideo(GameLiveEvent event) {
            playVideo(event);
        }

        @Override
        public int getEventsCount() {
            return getItemCount();
        }

        @Override
        public int getEventViewType(int position) {
            return getItemViewType(position);
        }
    };

    public GameLiveAdapter(Context context, String homeTeamBadge, String awayTeamBadge) {

        this.mContext = context;
        this.mEvents = new ArrayList<>();
        this.mInflater = LayoutInflater.from(mContext);

        this.mHomeTeamBadge = homeTeamBadge;
        this.mAwayTeamBadge = awayTeamBadge;
    }

    /**
     * An id already present, ignoring case, makes this a no-op, so repeated adds never refresh
     * stored data; that is updateEvent's job. New events go to the top and then moveEvent shifts
     * them into order with its own move notification.
     */
    public void addEvent(GameLiveEvent event) {
        boolean eventExists = false;
        for (GameLiveEvent it : mEvents) {
            if (TextUtils.equals(it.getId().toLowerCase(), event.getId().toLowerCase())) {
                eventExists = true;
                break;
            }
        }

        if (eventExists) {
            return;
        }

        mEvents.add(0, event);
        notifyItemInserted(0);

        // Sort events
        moveEvent(event);
    }

    /**
     * The scan does not stop at the first hit, so with duplicate ids the last match is removed; at
     * most one entry goes per call and an unknown id changes nothing.
     */
    public void removeEvent(GameLiveEvent event) {
        int eventIndex = -1;
        for (int i = 0; i < mEvents.size(); i++) {
            if (mEvents.get(i).getId().compareToIgnoreCase(event.getId()) == 0) {
                eventIndex = i;
            }
        }

        if (eventIndex != -1) {
            mEvents.remove(eventIndex);
            notifyItemRemoved(eventIndex);
        }
    }

    /**
     * Replaces the first id match and notifies a change there, then re-sorts because the new
     * object's order may differ; when no id matches nothing is replaced or inserted.
     */
    public void updateEvent(GameLiveEvent event) {
        for (GameLiveEvent it : mEvents) {
            if (TextUtils.equals(it.getId().toLowerCase(), event.getId().toLowerCase())) {

                int eventIndex = mEvents.indexOf(it);
                mEvents.set(eventIndex, event);

                notifyItemChanged(eventIndex);
                break;
            }
        }

        // Sort events
        moveEvent(event);
    }

    /**
     * Moves one event into a list that is otherwise sorted descending by order. Order strings are
     * compared lexically, so "9" ranks above "10", and equal orders never cause a move. Example,
     * moving down: [b, d, c, a] with event b at 0; neighbour d is higher, the scan stops at a
     * (index 3), newIndex becomes 2, and removing index 0 then inserting at 2 gives [d, c, b, a].
     */
    private void moveEvent(GameLiveEvent event) {
        int eventIndex = mEvents.indexOf(event);
        if (eventIndex > -1) {

            int newIndex = eventIndex;
            String eventOrder = event.getOrder();

            // The item above ranks lower, so move up: scan upward for the nearest higher order and
            // land just below it. The scan starts at the event itself, which never compares
            // greater.
            if (eventIndex > 0 && mEvents.get(eventIndex - 1).getOrder().compareToIgnoreCase(eventOrder) < 0) {

                for (int i = eventIndex; i >= 0; i--) {
                    String order = mEvents.get(i).getOrder();

                    if (order.compareToIgnoreCase(eventOrder) > 0) {
                        newIndex = i;
                        newIndex += 1;
                        break;
                    }
                }

                // Nothing above ranks higher, so the event goes first.
                if (newIndex == eventIndex) {
                    newIndex = 0;
                }
            } else if (eventIndex < mEvents.size() - 1
                    && mEvents.get(eventIndex + 1).getOrder().compareToIgnoreCase(eventOrder) > 0) {

                // The item below ranks higher, so move down: find the first lower order and take
                // the slot before it. That index counts the event still in place, which matches
                // the list after the removal below.
                for (int i = eventIndex; i < mEvents.size(); i++) {
                    String order = mEvents.get(i).getOrder();

                    if (order.compareToIgnoreCase(eventOrder) < 0) {
                        newIndex = i;
                        newIndex -= 1;
                        break;
                    }
                }

                // Nothing below ranks lower, so the event goes last.
                if (newIndex == eventIndex) {
                    newIndex = mEvents.size() - 1;
                }
            }

            if (newIndex != eventIndex) {
                mEvents.remove(eventIndex);
                mEvents.add(newIndex, event);

                notifyItemMoved(eventIndex, newIndex);
            }
        }
    }

    @Override
    public GameLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ints parsed from the GameAreaLiveGlobals type strings, so they are turned
        // back into strings to match those constants. Any value matching none of them, such as -1,
        // falls to the default layout.
        int actualViewType = -1;
        switch (String.valueOf(viewType)) {
            case GameAreaLiveGlobals.TYPE_SCORE:
                actualViewType = 0;
                break;
            case GameAreaLiveGlobals.TYPE_SEPARATOR:
                actualViewType = 1;
                break;
            case GameAreaLiveGlobals.TYPE_EXTRA_TIME_PENALTY:
                actualViewType = 2;
                break;
            case GameAreaLiveGlobals.TYPE_FREE_TEXT:
                actualViewType = 3;
                break;
            case GameAreaLiveGlobals.TYPE_MINUTE_EVENT:
                actualViewType = 4;
                break;
            default:
                break;
        }

        GameLiveViewHolder viewHolder;
        View view;
        switch (actualViewType) {
            case 0:
                view = mInflater.inflate(R.layout.game_area_live_item_event_goal, parent, false);
                viewHolder = new GameLiveScoreEventViewHolder(view, mHomeTeamBadge, mAwayTeamBadge);
                break;
            case 1:
                view = mInflater.inflate(R.layout.game_area_live_item_separator, parent, false);
                viewHolder = new GameLiveSeparatorViewHolder(view);
                break;
            case 2:
                view = mInflater.inflate(R.layout.game_area_live_item_event_extra_time_penalty, parent, false);
                viewHolder = new GameLiveExtraTimeEventViewHolder(view, mInterface);
                break;
            case 3:
                view = mInflater.inflate(R.layout.game_area_live_item_free_text, parent, false);
                viewHolder = new GameLiveFreeTextViewHolder(view, mInterface);
                break;
            case 4:
                view = mInflater.inflate(R.layout.game_area_live_item_event_minute, parent, false);
                viewHolder = new GameLiveRegularViewHolder(view, mInterface);
                break;
            default:
                view = mInflater.inflate(R.layout.game_area_live_item_default, parent, false);
                viewHolder = new GameLiveViewHolder(view);
                break;
        }

        return viewHolder;
    }

    public GameLiveEvent getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public int getItemCount() {
        return mEvents == null ? 0 : mEvents.size();
    }

    /**
     * A non-null type must be integer text, since a non-numeric type makes parseInt throw
     * NumberFormatException; a null type is drawn as a separator.
     */
    @Override
    public int getItemViewType(int position) {
        GameLiveEvent event = getItem(position);
        if (event.getType() == null) {
            return Integer.parseInt(GameAreaLiveGlobals.TYPE_SEPARATOR);
        } else {

            // Check if it's a free text event with an empty title
            if (event.getType().equals(GameAreaLiveGlobals.TYPE_FREE_TEXT)
                    && (event.getTitle() == null || TextUtils.isEmpty(event.getTitle().getLocalizedValue()))) {
                // Empty free text events use the default layout
                return Integer.parseInt("-1");
            }

            return Integer.parseInt(event.getType());
        }
    }

    @Override
    public void onBindViewHolder(GameLiveViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Reached only through mInterface. Both paths read the URL from the extra-info key video_url;
     * the double-side holders attach the click only when that key exists.
     */
    private void playVideo(GameLiveEvent event) {
        if (isChromecastConnected()) {
            playItemToChromecast(event);
        } else {
            Intent intent = new Intent(mContext, GalleryVideoActivity.class);
            intent.putExtra("bundle_gallery_media_url", event.getExtraInfo().get("video_url"));
            mContext.startActivity(intent);
        }
    }

    public void updateMediaCast(VideoCastManager mediaCastManager) {
        this.mCastManager = mediaCastManager;
    }

    private boolean isChromecastConnected() {
        return mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting());
    }

    private void playItemToChromecast(GameLiveEvent event) {
        // Sent as a movie with MIME type video/mp4, carrying the event's title and thumbnail, and
        // playback starts at queue position 0.
        MediaQueueItem[] items = ChromeCastUtils.buildMediaQueueItems(MediaMetadata.MEDIA_TYPE_MOVIE, "video/mp4", getTitle(event), getImage(event), event.getExtraInfo().get("video_url"), false);
        ChromeCastUtils.playItems(mCastManager, items, 0);
    }

    private String getTitle(GameLiveEvent event) {
        LocalizedString localizedString = event.getTitle();
        // A missing title becomes empty text rather than null.
        return localizedString != null ? localizedString.getLocalizedValue() : "";
    }

    /**
     * Returns the extra-info thumb only when non-empty, so an empty string is never passed on as
     * an image.
     */
    private String getImage(GameLiveEvent event) {
        if (event.getExtraInfo() == null) {
            return null;
        }

        String image = event.getExtraInfo().get("thumb");
        if (!TextUtils.isEmpty(image)) {
            return image;
        }

        return null;
    }
}
