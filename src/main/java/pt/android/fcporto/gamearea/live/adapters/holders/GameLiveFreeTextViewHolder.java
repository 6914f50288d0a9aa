/*
 * Binds a one-label text row. The label comes from the title, and an optional icon is chosen by
 * subtype. The assist and MVP subtypes get a medium font and a larger size, and a divider shows
 * when the next row is also free text. The divider check reads the item count and the next
 * position's view type through the multimedia callback, so it depends on the adapter's view-type
 * numbering.
 */
package pt.android.fcporto.gamearea.live.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.adapters.GameLiveMultimediaInterface;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameLiveFreeTextViewHolder extends GameLiveViewHolder {

    /**
     * May be null, in which case the divider is never shown.
     */
    private GameLiveMultimediaInterface mInterface;

    private TextView label;
    private View separator;
    private ImageView icon;

    public GameLiveFreeTextViewHolder(View itemView, GameLiveMultimediaInterface multimediaInterface) {
        super(itemView);

        this.mInterface = multimediaInterface;

        label = itemView.findViewById(R.id.game_area_live_item_free_text);
        separator = itemView.findViewById(R.id.game_area_live_item_free_text_separator);

        icon = itemView.findViewById(R.id.game_area_live_item_free_text_icon);
    }

    @Override
    public void bind(GameLiveEvent event) {
        Context context = label.getContext();
        // A missing title sets null text, which leaves the label empty.
        label.setText(event.getTitle() != null ? event.getTitle().getLocalizedValue() : null);
        bindSubtype(event);
        // Font and size are set on both branches because a recycled holder may carry the other
        // style. Sizes use COMPLEX_UNIT_PX because getDimension already returns pixels.
        if (isHighlightedEvent(event)) {
            label.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.game_area_live_item_free_highlighted_text_size));
        } else {
            label.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.game_area_live_item_free_text_size));
        }

        // Show the separator when the next item is also a free text event
        separator.setVisibility(View.GONE);
        if (mInterface != null) {
            // The divider was reset to GONE above so recycled rows start hidden. Only the next
            // position is checked; an empty-title free-text event reports -1, so no divider is
            // drawn above it.
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition < mInterface.getEventsCount()-1) {
                if (mInterface.getEventViewType(adapterPosition+1) == Integer.parseInt(GameAreaLiveGlobals.TYPE_FREE_TEXT)) {
                    separator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * True only for SUBTYPE_FREE_TEXT_ASSIST or SUBTYPE_FREE_TEXT_MVP; a null or empty subtype is
     * plain text.
     */
    private boolean isHighlightedEvent(GameLiveEvent event) {
        String subtype = event.getSubtype();
        return !TextUtils.isEmpty(subtype) && (subtype.equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT_ASSIST) || subtype.equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT_MVP));
    }

    /**
     * No icon for an empty subtype or plain SUBTYPE_FREE_TEXT. Otherwise an icon URL is loaded
     * with Glide when the context is a live Activity. Without a URL, the assist subtype gets the
     * assistance drawable, and every other subtype, MVP or unknown, gets the MVP drawable.
     */
    private void bindSubtype(GameLiveEvent event) {
        Context context = itemView.getContext();

        if (!TextUtils.isEmpty(event.getSubtype()) && !event.getSubtype().equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT)) {
            icon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(event.getIconUrl())) {
                Activity activity = null;

                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Glide.with(activity).load(event.getIconUrl()).into(icon);
                }
            } else {
                int drawableId = event.getSubtype().equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT_ASSIST) ? R.drawable.game_area_live_icon_assistance : R.drawable.game_area_live_icon_mvp;
                icon.setImageResource(drawableId);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }
}
