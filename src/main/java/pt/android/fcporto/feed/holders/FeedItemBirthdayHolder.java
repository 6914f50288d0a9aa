/*
 * Shows a birthday card for a user: a fixed title and tag icon, the user's day and month in the
 * date line, and a picture from a fixed URL. Its bind takes a UserModel and is an overload, not an
 * override of the base FeedItem bind.
 */
package pt.android.fcporto.feed.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.UserModel;

public class FeedItemBirthdayHolder extends FeedHolder {

    private ImageView picture;
    private ImageView tagIcon;
    private TextView  title;
    private TextView dateInfo;

    public FeedItemBirthdayHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);

        picture = itemView.findViewById(R.id.picture);
        tagIcon = itemView.findViewById(R.id.type_tag);
        title = itemView.findViewById(R.id.title);
        dateInfo = itemView.findViewById(R.id.date_info);
    }

    public void bind(UserModel user) {

        if (user == null) {
            // A null user leaves the views unchanged.
            return;
        }

        title.setText(R.string.feed_item_birthday_description);
        tagIcon.setImageResource(R.drawable.feed_item_tag_icon_birthday);

        // Day and month are passed as format arguments to the birthday string resource.
        dateInfo.setText(dateInfo.getContext().getString(R.string.feed_item_birthday_timepassed, user.getDayOfBirthday(), user.getMonthOfBirthday()));

        Glide.with(picture.getContext())
                .load(Globals.BIRTHDAY_IMAGE_URL)
             .transition(new DrawableTransitionOptions().crossFade(500))
             .into(picture);
    }
}
