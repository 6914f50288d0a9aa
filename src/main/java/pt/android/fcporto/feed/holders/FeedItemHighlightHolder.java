/*
 * Fills a feed card with a post's title, tag icon, elapsed-time text and picture, all read from
 * the FeedItemCommonPost that the bound FeedItem converts to. The constructor looks up the five
 * views once, and bind refreshes them for each item after the base bind runs. The picture area has
 * two layers. The placeholder view gets either the bitmap returned by Utils.decodeWithBlur or a
 * flat colour. The picture view above it gets the real image through Glide with a 500 ms
 * cross-fade, or is cleared when there is no URL.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemCommonPost;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.Utils;

public class FeedItemHighlightHolder extends FeedHolder {

    private ImageView placeholder;
    private ImageView picture;
    private ImageView tagIcon;
    private TextView  title;
    private TextView  dateInfo;

    public FeedItemHighlightHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        placeholder = (ImageView) itemView.findViewById(R.id.placeholder);
        picture = (ImageView) itemView.findViewById(R.id.picture);
        tagIcon = (ImageView) itemView.findViewById(R.id.type_tag);
        title = (TextView) itemView.findViewById(R.id.title);
        dateInfo = (TextView) itemView.findViewById(R.id.date_info);
    }

    @Override
    public void bind(FeedItem item) {
        // The base binding runs first, so anything it sets on shared views can still be overridden
        // below.
        super.bind(item);
        FeedItemCommonPost source = (FeedItemCommonPost) item.getSourceConverted();
        Context context = itemView.getContext();

        // Each tab, CRLF or LF becomes one space, so "Goal\r\nscored" shows as "Goal scored"; a
        // lone carriage return is left as is.
        String description = source.getTitleToDisplay().replaceAll("(\\t|\\r?\\n)", " ");
        title.setText(description);
        tagIcon.setImageResource(item.getTagIcon());
        dateInfo.setText(source.getTimePassed(context));

        // The cover's placeholder wins over the medium's. Both the null check on the object and
        // the emptiness check on the string must pass before decoding.
        if (source.getCover() != null && !TextUtils.isEmpty(source.getCover().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getCover().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else if (source.getMedium() != null && !TextUtils.isEmpty(source.getMedium().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getMedium().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else {
            // Neither source has a placeholder string, so the view shows the flat placeholder
            // colour, and the transparent image replaces any earlier bitmap.
            placeholder.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            placeholder.setImageResource(android.R.color.transparent);

        }

        String imageUrl;
        if (source.getMedium() == null && source.getCover() == null) {
            imageUrl = "";
        } else {
            // The URL choice runs the other way from the placeholder: medium first, and the cover
            // only when the medium is null. With both present, the placeholder comes from the
            // cover and the image from the medium. A medium with an empty image still wins and
            // leads to the cleared branch.
            imageUrl = (source.getMedium() == null ? source.getCover() : source.getMedium()).getImage();
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide
                    .with(picture.getContext())
                    .load(imageUrl)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .into(picture);
        } else {
            // Clearing cancels any pending Glide load on this view, so a late result from an
            // earlier item cannot appear here; the flat colour then takes its place.
            Glide.with(picture.getContext()).clear(picture);
            picture.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            picture.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Returns the common horizontal feed-item padding as this holder's right-margin dimension
     * resource.
     */
    @Override
    protected int getDefaultAnimationMarginRightResId() {
        return R.dimen.common_feed_item_padding_horizontal;
    }
}
