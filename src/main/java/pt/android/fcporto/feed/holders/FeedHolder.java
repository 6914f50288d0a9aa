/*
 * Base RecyclerView holder for feed rows: it finds an optional Lottie like button and a guideline,
 * and when given FeedHolderClicks makes the whole row a debounced click target. bind places the
 * guideline from a base margin plus a subclass-chosen extra, and sets the like button from the
 * item's liked flag. Tapping the button either records a like or opens the login page, depending
 * on whether the item has a session.
 */
package pt.android.fcporto.feed.holders;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.utils.DebouncedOnClickListener;

public class FeedHolder extends RecyclerView.ViewHolder {

    private FeedHolderClicks mListener;
    private LottieAnimationView button;
    private Guideline guideline;

    public FeedHolder(View itemView) {
        super(itemView);

        // Either lookup is null in layouts without these views, which bind checks before use.
        button = itemView.findViewById(R.id.animation_view);
        guideline = itemView.findViewById(R.id.animation_guideline);
    }

    public FeedHolder(View itemView, FeedHolderClicks feedListener) {
        this(itemView);
        mListener = feedListener;
        itemView.setOnClickListener(getDebouncedClickListener());
    }

    /**
     * Binds the data from the feed item to the holder.
     *
     * @param item the feed item data that will be shown.
     */
    public void bind(FeedItem item) {

        if (guideline != null) {
            int marginResId = getDefaultAnimationMarginRightResId();

            int extraMargin = 0;
            int baseMargin = guideline.getResources().getDimensionPixelOffset(R.dimen.common_feed_item_animation_margin);
            // -1 means no extra; e.g. the carousel holder adds its horizontal padding on top of
            // the base margin.
            if (marginResId != -1) {
                extraMargin = guideline.getResources().getDimensionPixelOffset(marginResId);
            }

            guideline.setGuidelineEnd(baseMargin + extraMargin);
        }


        if (button != null) {
            boolean isLiked = item.isLiked();

            button.setProgress(isLiked ? 1f : 0f);
            // When liked, the touch listener returns true and swallows every touch, so the filled
            // animation can't be tapped again; when not liked it returns false and clicks pass on.
            button.setOnTouchListener((v, event) -> isLiked);
            button.setClickable(!isLiked);
            button.setOnClickListener(isLiked ? null : getLikeClickListener(item));

            if (!isLiked) {
                // Stops any running animation, so the progress of 0 set above is what shows.
                button.cancelAnimation();
            }
        }

    }

    private DebouncedOnClickListener getDebouncedClickListener() {
        return new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (mListener != null) {
                    int adapterPosition = FeedHolder.this.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an adapter row, so the
                    // click is dropped.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        mListener.onClick(adapterPosition, view);
                    }
                }
            }
        };
    }

    private View.OnClickListener getLikeClickListener(FeedItem item) {
        return v -> {
            if (item.hasSession()) {
                mListener.onLikeClicked(item.getId());
                // The item is marked liked locally so later binds show it filled; touches are then
                // blocked until the next bind.
                item.setLiked(true);

                button.playAnimation();
                button.setOnTouchListener((v1, event) -> true);
            } else {
                mListener.onLoginPageOpened();
            }
        };
    }

    protected int getDefaultAnimationMarginRightResId() {
        return -1;
    }

    public interface FeedHolderClicks {
        void onClick(int position, View v);

        void onLikeClicked(String id);

        void onPollAnswerClicked(String pollId, String answerId);

        void galleryOverscroll(String postId, String title, int position);

        void onLoginPageOpened();
    }

}
