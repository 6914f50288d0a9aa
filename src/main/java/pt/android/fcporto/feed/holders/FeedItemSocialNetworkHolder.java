/*
 * Binds a social-network post card: a one-line title, tag icon, elapsed-time text, and a two-layer
 * picture made of a decoded placeholder and a Glide-loaded image, all from the FeedItemCommonPost
 * the item converts to. Views are found once in the constructor, and bind refreshes them for each
 * item. The placeholder comes from the cover before the medium, and the image from the medium
 * before the cover.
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

public class FeedItemSocialNetworkHolder extends FeedHolder {

    private ImageView placeholder;
    private ImageView picture;
    private ImageView tagIcon;
    private TextView  title;
    private TextView  dateInfo;

    public FeedItemSocialNetworkHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        placeholder = itemView.findViewById(R.id.placeholder);
        picture = itemView.findViewById(R.id.picture);
        tagIcon = itemView.findViewById(R.id.type_tag);
        title = itemView.findViewById(R.id.title);
        dateInfo = itemView.findViewById(R.id.date_info);
    }

    @Override
    public void bind(FeedItem item) {
        FeedItemCommonPost source = (FeedItemCommonPost) item.getSourceConverted();
        Context context = itemView.getContext();

        // Tabs and line breaks (LF or CRLF) each become one space, so multi-line post text reads
        // as one line.
        String description = source.getTitleToDisplay().replaceAll("(\\t|\\r?\\n)", " ");
        title.setText(description);
        tagIcon.setImageResource(item.getTagIcon());
        dateInfo.setText(source.getTimePassed(context));

        // Decoding needs a non-null source with a non-empty placeholder string; the cover is tried
        // before the medium.
        if (source.getCover() != null && !TextUtils.isEmpty(source.getCover().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getCover().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else if (source.getMedium() != null && !TextUtils.isEmpty(source.getMedium().getPlaceholder())) {
            Bitmap b = Utils.decodeWithBlur(source.getMedium().getPlaceholder());
            placeholder.setImageBitmap(b);
        } else {
            // With no placeholder string in either source, the view shows the flat placeholder
            // colour and a transparent image, so an earlier bitmap does not linger.
            placeholder.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            placeholder.setImageResource(android.R.color.transparent);

        }

        String imageUrl;
        if (source.getMedium() == null && source.getCover() == null) {
            imageUrl = "";
        } else {
            // The medium wins whenever it is non-null, even with an empty image; for a post with
            // only a cover, the cover's image is used.
            imageUrl = (source.getMedium() == null ? source.getCover() : source.getMedium()).getImage();
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide
                    .with(picture.getContext())
                    .load(imageUrl)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .into(picture);
        } else {
            // With no URL, any pending load on this view is cancelled before the flat colour is
            // shown, so an earlier item's image cannot arrive late.
            Glide.with(picture.getContext()).clear(picture);
            picture.setBackgroundColor(ColorUtils.getColor(context, R.color.feed_item_image_placeholder));
            picture.setImageResource(android.R.color.transparent);
        }
    }

}
