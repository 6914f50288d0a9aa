/*
 * Binds a feed card for a post with one picture: a one-line title, tag icon, elapsed-time text, a
 * placeholder layer and the loaded picture, all read from the FeedItemCommonPost the item converts
 * to. Views are found once in the constructor and kept in protected fields, and bind refreshes
 * them after the base bind each time the holder gets an item. Video items differ only in that the
 * tag icon is hidden. The placeholder comes from the cover before the medium, while the loaded
 * image comes from the medium before the cover.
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

/**
 * Use this class when there is only a picture available.
 */
public class FeedItemImageHolder extends FeedHolder {

    /**
     * Looked up once in the constructor; bind only changes their content and visibility.
     */
    protected ImageView placeholder;
    protected ImageView picture;
    protected ImageView tagIcon;
    protected TextView  title;
    protected TextView  dateInfo;

    public FeedItemImageHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        placeholder = (ImageView) itemView.findViewById(R.id.placeholder);
        picture = (ImageView) itemView.findViewById(R.id.picture);
        tagIcon = (ImageView) itemView.findViewById(R.id.type_tag);
        title = (TextView) itemView.findViewById(R.id.title);
        dateInfo = (TextView) itemView.findViewById(R.id.date_info);
    }

    @Override
    public void bind(FeedItem item) {
        super.bind(item);
        FeedItemCommonPost source = (FeedItemCommonPost) item.getSourceConverted();
        Context context = itemView.getContext();

        String description = source.getTitleToDisplay().replaceAll("(\\t|\\r?\\n)", " ");
        title.setText(description);

        // Video items hide the tag icon entirely, so no icon resource is set for them. Non-video
        // items make it visible again, which matters when the view last showed a video.
        boolean isVideo = item.isVideoType();

        tagIcon.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        if (!isVideo) {
            tagIcon.setImageResource(item.getTagIcon());
        }

        dateInfo.setText(source.getTimePassed(context));

        // A decoded placeholder needs a non-null cover or medium with a non-empty placeholder
        // string, and the cover is checked first.
        if (source.getCover() != null && !TextUtils.isEmpty(source.getCover().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getCover().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else if (source.getMedium() != null && !TextUtils.isEmpty(source.getMedium().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getMedium().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else {
            // With no placeholder string, the flat feed colour is used and the image is set to
            // transparent to drop an earlier bitmap.
            placeholder.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            placeholder.setImageResource(android.R.color.transparent);
        }

        String imageUrl;
        if (source.getMedium() == null && source.getCover() == null) {
            imageUrl = "";
        } else {
            // The medium is preferred, and the cover is used only when the medium is null, even if
            // the medium's image is empty.
            imageUrl = (source.getMedium() == null ? source.getCover() : source.getMedium()).getImage();
        }

        // Loads with a 500 ms cross-fade. An empty or null URL instead cancels any earlier load on
        // this view and shows the flat colour.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide
                    .with(picture.getContext())
                    .load(imageUrl)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .into(picture);
        } else {
            Glide.with(picture.getContext()).clear(picture);
            picture.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            picture.setImageResource(android.R.color.transparent);
        }
    }
}
