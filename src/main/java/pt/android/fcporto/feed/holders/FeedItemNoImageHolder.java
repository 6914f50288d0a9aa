/*
 * Binds a text-only feed card: title, tag icon and elapsed-time text from the FeedItemCommonPost
 * the item converts to, with the views found once in the constructor.
 */
package pt.android.fcporto.feed.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemCommonPost;

/**
 * Use this class when there is no image available for the feed element.
 */
public class FeedItemNoImageHolder extends FeedHolder {

    private ImageView tagIcon;
    private TextView  title;
    private TextView  dateInfo;

    public FeedItemNoImageHolder(View itemView, FeedHolderClicks callbacks) {
        super(itemView, callbacks);
        tagIcon = (ImageView) itemView.findViewById(R.id.type_tag);
        title = (TextView) itemView.findViewById(R.id.title);
        dateInfo = (TextView) itemView.findViewById(R.id.date_info);
    }

    @Override
    public void bind(FeedItem item) {
        FeedItemCommonPost source = (FeedItemCommonPost) item.getSourceConverted();
        // The title is set exactly as returned, without the tab and newline replacement that the
        // picture-based post holders apply.
        title.setText(source.getTitleToDisplay());
        tagIcon.setImageResource(item.getTagIcon());
        // The elapsed time is formatted with the application context from ContextProvider rather
        // than the view's context.
        dateInfo.setText(source.getTimePassed(ContextProvider.getAppContext()));
    }
}
