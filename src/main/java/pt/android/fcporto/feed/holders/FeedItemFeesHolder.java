/*
 * Shows a fees reminder whose text embeds a month name and year taken from the item's date. The
 * date string is parsed with the "yyyy-MM-dd HH:mm" pattern into a Calendar, and the app context
 * supplies the strings.
 */
package pt.android.fcporto.feed.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemFees;
import pt.android.fcporto.utils.DateUtils;

public class FeedItemFeesHolder extends FeedHolder {

    private TextView message;

    public FeedItemFeesHolder(View holderView, FeedHolderClicks feedHolderClicks) {
        super(holderView, feedHolderClicks);

        message = holderView.findViewById(R.id.feed_item_fees_message);

    }

    @Override
    public void bind(FeedItem feedItem) {
        FeedItemFees fees = (FeedItemFees) feedItem.getSourceConverted();

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH runs 0 to 11 and indexes the month array below, so a March date picks
        // entry 2, the third.
        calendar.setTime(DateUtils.stringToDate(fees.getDate(), "yyyy-MM-dd HH:mm"));

        Context context = ContextProvider.getAppContext();

        //
        // Month names are taken from the resource array instead of a date formatter
        //
        String dateLimit = context.getString(
                R.string.feed_item_fees_date_limit,
                context.getResources().getStringArray(R.array.calendar_month_array)[calendar.get(Calendar.MONTH)],
                calendar.get(Calendar.YEAR)
        );

        // The limit text is nested as an argument into the full fees message.
        String description = context.getString(R.string.feed_item_fees_text, dateLimit);

        message.setText(description);
    }
}
