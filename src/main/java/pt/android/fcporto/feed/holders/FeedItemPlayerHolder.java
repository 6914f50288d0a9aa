/*
 * Binds a player card after the base bind: display name, shirt number and a circular profile
 * thumbnail loaded with Glide, all read from the Player the item converts to.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.Player;

public class FeedItemPlayerHolder extends FeedHolder {

    private ImageView picture;
    private TextView  name;
    private TextView  number;

    public FeedItemPlayerHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        picture = (ImageView) itemView.findViewById(R.id.feed_item_player_pic);
        name = (TextView) itemView.findViewById(R.id.feed_item_player_name);
        number = (TextView) itemView.findViewById(R.id.feed_item_player_number);
    }

    @Override
    public void bind(FeedItem item) {
        super.bind(item);
        Player source = (Player) item.getSourceConverted();

        name.setText(source.getDisplayName());
        number.setText(source.getNumber());

        Context context = itemView.getContext();
        // The pixel size for the request, converted to an integer from the dimension resource.
        int circleImageSize = context.getResources().getDimensionPixelOffset(R.dimen.feed_item_player_pic_size);

        // Without a profile the URL is empty. Glide is still called, so this view's earlier
        // request is replaced.
        String imageUrl = source.getProfile() != null ? source.getProfile().getThumb() : "";

        // The thumbnail is sized to a square of circleImageSize, centre-cropped, then cut to a
        // circle. The same drawable is shown while loading and when the load fails.
        RequestOptions options = new RequestOptions()
                .override(circleImageSize, circleImageSize)
                .centerCrop()
                .circleCrop()
                .error(R.drawable.common_pic_placeholder)
                .placeholder(R.drawable.common_pic_placeholder);

        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(picture);
    }
}
