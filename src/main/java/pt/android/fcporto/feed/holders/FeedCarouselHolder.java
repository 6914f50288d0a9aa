/*
 * Binds a post's media gallery to a feed row, either as one static image or as a swipeable pager
 * with a tab indicator. bind picks the mode from the post's item count: zero or one item uses
 * singleImage, more build a new CarouselPagerAdapter each time. When fewer gallery items are
 * loaded than the post reports, a page-change listener asks FeedHolderClicks to open the full
 * gallery once the last loaded page is reached. That listener is kept in a field so a recycled
 * holder can detach it on the next bind.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.feed.adapters.CarouselPagerAdapter;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemCommonPost;
import pt.android.fcporto.models.Media;

public class FeedCarouselHolder extends FeedHolder {

    private ConstraintLayout carouselContainer;
    private ImageView singleImage;
    private View singleImageOverlay;
    private ImageView singleImageVideoOverlay;
    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView title;
    private TextView time;
    private FeedHolderClicks feedItemClickListener;
    /**
     * Set in carousel mode only when more items exist than are loaded; null otherwise.
     */
    private ViewPager.OnPageChangeListener overscrollListener;

    public FeedCarouselHolder(View itemView, FeedHolderClicks clickListener) {
        super(itemView, clickListener);
        this.carouselContainer = itemView.findViewById(R.id.carousel_container);
        this.singleImage = itemView.findViewById(R.id.feed_carousel_single_image);
        this.singleImageOverlay = itemView.findViewById(R.id.feed_carousel_single_image_overlay);
        this.pager = itemView.findViewById(R.id.feed_carousel_pager);
        this.tabLayout = itemView.findViewById(R.id.pager_indicator);
        this.title = itemView.findViewById(R.id.title);
        this.time = itemView.findViewById(R.id.date_info);
        this.singleImageVideoOverlay = itemView.findViewById(R.id.video_overlay);
        this.feedItemClickListener = clickListener;
    }

    @Override
    public void bind(FeedItem item) {
        // The base bind sets the like button state and its guideline margin before the gallery
        // views are filled.
        super.bind(item);
        FeedItemCommonPost feedItem = (FeedItemCommonPost) item.getSourceConverted();

        Context context = itemView.getContext();
        // Tabs and line breaks become spaces, so a title "A\r\nB" becomes "A B".
        final String titleText = feedItem.getTitleToDisplay().replaceAll("(\\t|\\r?\\n)", " ");
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) carouselContainer.getLayoutParams();

        // Page taps go to galleryOverscroll too, with the tapped page's index as the position.
        CarouselPagerAdapter.ItemSelectedListener listener = position -> feedItemClickListener.galleryOverscroll(feedItem.getId(), feedItem.getTitleToDisplay(), position );

        final List<Media> items = feedItem.getGallery();
        // A count of 0 or 1 counts as single; only a count of 2 or more builds the pager.
        boolean isSingleItem = feedItem.getItemsCount() > 1 ? false : true;

        // INVISIBLE keeps the hidden view's space in the layout, while the indicator uses GONE in
        // single mode.
        singleImage.setVisibility(isSingleItem ? View.VISIBLE : View.INVISIBLE);
        singleImageOverlay.setVisibility(isSingleItem ? View.VISIBLE : View.INVISIBLE);
        pager.setVisibility(!isSingleItem ? View.VISIBLE : View.INVISIBLE);
        tabLayout.setVisibility(isSingleItem ? View.GONE : View.VISIBLE);

        //
        // Single media
        //
        if (isSingleItem) {

            // Cases when we have no items and items count also returns 0
            //
            if (feedItem.getItemsCount() == 0) {
                Glide.with(context)
                     .load(R.drawable.news_details_image_placeholder)
                     .into(singleImage);
            } else {

                // If media is a video show the play button icon
                if (feedItem.getGallery().get(0).getType() == 2) {
                    // The overlay is hidden again for non-video items, so a recycled holder does
                    // not keep it from a previous video item.
                    singleImageVideoOverlay.setVisibility(View.VISIBLE);
                } else {
                    singleImageVideoOverlay.setVisibility(View.INVISIBLE);
                }

                // loadPicture reads gallery index 0, so this branch needs a non-empty gallery
                // whenever the count is at least 1.
                loadPicture(context, feedItem);
            }

        //
        // Carousel pager set up
        //
        } else {

            // When the gallery has more items than those loaded, scrolling past the last
            // loaded page opens the gallery to see all pictures
            //
            if (overscrollListener != null) {
                pager.removeOnPageChangeListener(overscrollListener);
                overscrollListener = null;
            }
            // Example: 3 loaded items of a reported 10 adds the listener; 10 of 10 leaves it null,
            // and a null gallery never adds it.
            if (items != null && items.size() < feedItem.getItemsCount()) {
                // The listener from the previous bind is removed above, so a recycled holder keeps
                // at most one.
                overscrollListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        Log.d("FCP_CAROUSEL", String.format("#B# \nPos:%d \nOffset:%f \n\n#E#", position, positionOffset));

                        // Fires when the pager reports the last loaded index at zero offset, e.g.
                        // position 2 with 3 loaded items, passing the cleaned title.
                        if (position == items.size() - 1 && positionOffset == 0) {
                            feedItemClickListener.galleryOverscroll(feedItem.getId(), titleText, position);
                        }
                    }
                };
                pager.addOnPageChangeListener(overscrollListener);
            }

            layoutParams.rightMargin = 0;
            // The row's debounced click listener from the base constructor is removed in carousel
            // mode, leaving taps to the page views.
            itemView.setOnClickListener(null);
            // A new adapter on every bind replaces the previous item's pages on a recycled holder.
            pager.setAdapter(new CarouselPagerAdapter(context, listener, items));
            // Gap in pixels between pages, read from a dimension resource.
            pager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.feed_carousel_divider));

            // Set up indicator
            tabLayout.setupWithViewPager(pager);
        }

        title.setText(titleText);
        time.setText(feedItem.getTimePassed(context));
    }

    /**
     * Used only in single mode with a non-empty gallery; its placeholder and fade match the
     * carousel pages.
     */
    private void loadPicture(Context context, FeedItemCommonPost feedItem) {

        // Always show gallery's first image on page load
        String imageUrl = feedItem.getGallery().get(0).getImage();

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(R.drawable.news_details_image_placeholder)
                .error(R.drawable.news_details_image_placeholder)
                .fallback(R.drawable.news_details_image_placeholder);

        Glide.with(context)
             .load(imageUrl)
             .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
             .apply(options)
             .into(singleImage);
    }

    // Custom right margin used for the like animation.
    @Override
    protected int getDefaultAnimationMarginRightResId() {
        // The base bind adds this dimension to the common animation margin when placing the like
        // guideline.
        return R.dimen.common_feed_item_padding_horizontal;
    }
}
