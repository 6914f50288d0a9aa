/*
 * Builds one plain view page per player for a ViewPager, showing the shirt number and a circular
 * face picture, and reports taps on the picture to an OnFaceClickListener. Pages are the inflated
 * views themselves, which this adapter adds to and removes from the container directly, so
 * isViewFromObject compares by identity. Pictures load through Glide only when the container's
 * context is a SuperActivity whose activity is still alive.
 */
package pt.android.fcporto.club.squad.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

import pt.android.fcporto.BuildConfig;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.Player;

public class SquadFacesPagerAdapter
        extends PagerAdapter {

    private Activity mActivity;
    private List<Player> mPlayersData;
    private OnFaceClickListener mListener;

    public SquadFacesPagerAdapter(Activity activity, List<Player> playersData, OnFaceClickListener listener) {
        super();

        mActivity = activity;
        mPlayersData = playersData;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPlayersData == null ? 0 : mPlayersData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Out-of-range positions produce no page; mPlayersData must be non-null for this check.
        if (position < 0 || position >= mPlayersData.size()) {
            return null;
        }
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        final View pageView = inflater
                .inflate(R.layout.pager_item_face, container, false);

        ImageView mImgFace = (ImageView) pageView.findViewById(R.id.imgFace);
        TextView mPlayerNumber = (TextView) pageView.findViewById(R.id.playerNumber);

        Player mPlayer = mPlayersData.get(position);

        mPlayerNumber.setText(mPlayer.getNumber());

        final Context mContext = container.getContext();
        if (mContext instanceof SuperActivity) {
            loadProfilePicture(mContext, mImgFace, mPlayer.getProfile());
        }

        // The page is tagged with its index and handed to the listener along with the position, so
        // the receiver can locate the page view.
        pageView.setTag(position);
        mImgFace.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFaceClick(v, (ViewGroup) pageView, position);
            }
        });

        container.addView(pageView);
        return pageView;
    }

    private void loadProfilePicture(final Context context, final ImageView imageView, Media media) {

        Activity mBaseActivity = context instanceof Activity ? (Activity) context : null;

        // Glide cannot load into a destroyed activity, so nothing is set, not even the
        // placeholder, for a finishing or destroyed activity.
        if (mBaseActivity == null || mBaseActivity.isFinishing() || mBaseActivity.isDestroyed()) {
            return;
        }

        // A player without media shows the placeholder directly instead of issuing a request.
        if (media == null) {
            imageView.setImageResource(R.drawable.common_pic_placeholder);
            return;
        }

        final int picSize = context.getResources()
                .getDimensionPixelOffset(R.dimen.profile_player_pager_faces_item_pic_size);
        // The signature joins version name and code, so cached faces are keyed per app build and a
        // new build fetches them again; fallback shows the placeholder when the thumbnail URL is
        // null.
        final RequestOptions requestOptions = new RequestOptions().override(picSize, picSize)
                .centerCrop()
                .circleCrop()
                .error(R.drawable.common_pic_placeholder)
                .placeholder(R.drawable.common_pic_placeholder)
                .signature(new ObjectKey(BuildConfig.VERSION_NAME + String.valueOf(BuildConfig.VERSION_CODE)))
                .fallback(R.drawable.common_pic_placeholder);

        Glide.with(mBaseActivity).load(media.getThumb())
                .apply(requestOptions).into(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnFaceClickListener {
        void onFaceClick(View view, ViewGroup container, int position);
    }
}
