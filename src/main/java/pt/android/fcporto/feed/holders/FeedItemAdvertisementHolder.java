/*
 * Binds an advertisement post: title and buy button visibility follow the ad's flags, a blurred
 * bitmap from the medium's placeholder string fills the placeholder view, and the medium's image
 * is cross-faded into picture over 500 ms. The title, placeholder and picture views come from
 * FeedItemImageHolder.
 */
package pt.android.fcporto.feed.holders;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemAdvertisement;
import pt.android.fcporto.utils.Utils;

public class FeedItemAdvertisementHolder extends FeedItemImageHolder {

    private final View buyBtn;

    public FeedItemAdvertisementHolder(View itemView, FeedHolderClicks clicks) {
        super(itemView, clicks);

        buyBtn = itemView.findViewById(R.id.buy_btn);
    }

    @Override
    public void bind(FeedItem item) {
        FeedItemAdvertisement sourceConverted = (FeedItemAdvertisement) item.getSourceConverted();

        String titleText = sourceConverted.getText();

        // An empty text sets null; otherwise line breaks and tabs become spaces.
        title.setText(!TextUtils.isEmpty(titleText) ? titleText.replaceAll("(\\t|\\r?\\n)", " ") : null);
        title.setVisibility(sourceConverted.isShowTitle() ? View.VISIBLE : View.GONE);
        buyBtn.setVisibility(!sourceConverted.isShowButton() ? View.GONE : View.VISIBLE);

        //
        // Blurred placeholder shown while the picture loads
        //
        if ((sourceConverted.getMedium() != null)
                && (!TextUtils.isEmpty(sourceConverted.getMedium().getPlaceholder()))) {

            // When the medium or its placeholder string is missing, the placeholder view is not
            // changed.
            Bitmap placeholderBg = Utils.decodeWithBlur(sourceConverted.getMedium().getPlaceholder());

            placeholder.setImageBitmap(placeholderBg);
        }

        // Without a medium the url is an empty string.
        String imageUrl = (sourceConverted.getMedium() != null && sourceConverted.getMedium() != null) ? sourceConverted.getMedium().getImage() : "";

        Glide.with(picture.getContext())
             .load(imageUrl)
             .transition(new DrawableTransitionOptions().crossFade(500))
             .into(picture);
    }

}
