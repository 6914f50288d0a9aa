/*
 * Feeds a list of Media into a grid. Each thumbnail is loaded with Glide at a square size, and
 * each cell is marked as a picture or a video. The fragment builds a new adapter for every load,
 * passing the media list and a cell size, and registers a listener that receives the tapped
 * position. The one-argument constructor gives an adapter with no items. Clicks reach the listener
 * through each ViewHolder, which reads the listener field at click time, so a listener set after
 * binding still works.
 */
package pt.android.fcporto.gamearea.videos.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Media;

public class GameVideosAdapter extends RecyclerView.Adapter<GameVideosAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Media> mData;
    private OnItemClickListener mItemClickListener;
    /**
     * The square side in pixels for thumbnails. Any value below 1 means unknown and is replaced by
     * the parent's measured width when a view is created.
     */
    private int mItemSize = -1;

    /**
     * Builds an empty adapter: null data gives zero items, and the size of -1 defers to the
     * parent's width.
     */
    public GameVideosAdapter(Context context) {
        this(context, null, -1);
    }

    public GameVideosAdapter(Context context, List<Media> data, int itemSize) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mItemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        // Null data counts as empty, so the list shows nothing instead of failing.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The size is replaced only while it is still below 1. For example, with no size given and
        // a 1080 px wide parent, every later cell is 1080 px square.
        if (mItemSize < 1) {
            mItemSize = parent.getMeasuredWidth();
        }
        return new ViewHolder(mInflater.inflate(R.layout.game_area_list_item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Media mItem = getItem(position);

        // Glide runs only for a live Activity context. With any other context, or a finishing or
        // destroyed activity, the recycled holder keeps whatever image it showed before.
        Activity mActivity = (mContext instanceof Activity) ? (Activity) mContext : null;
        if (mActivity != null
                && !mActivity.isFinishing() &&
                !mActivity.isDestroyed()) {
            // override asks Glide for a square image of mItemSize on both sides.
            Glide.with(mActivity)
                    .load(mItem.getThumb())
                    .fallback(0)
                    .override(mItemSize, mItemSize)
                    .into(holder.multimediaPic);
        }

        // type 1 is a picture, anything else is a video
        if (mItem.getType() == 1) {
            holder.multimediaIcon.setImageResource(R.drawable.multimedia_icon_pic);
            holder.multimediaHint.setVisibility(View.GONE);
        } else {
            holder.multimediaIcon.setImageResource(R.drawable.multimedia_icon_video);
            // Videos show their name as a hint only when it is non-empty. Visibility is set in
            // both branches because holders are recycled.
            if (TextUtils.isEmpty(mItem.getName())) {
                holder.multimediaHint.setVisibility(View.GONE);
            } else {
                holder.multimediaHint.setVisibility(View.VISIBLE);
                holder.multimediaHint.setText(mItem.getName());
            }
        }
    }

    private Media getItem(int pos) {
        return mData.get(pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Turns a count of seconds into m:ss. For example, "125" gives 2 minutes and 5 seconds, so
     * "2:05". Null or empty input returns null, and non-numeric text throws NumberFormatException.
     */
    private String getVideoDuration(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        int intVideoDuration = Integer.parseInt(str);
        int minutes = intVideoDuration / 60;
        int seconds = intVideoDuration % 60;
        String secondsStr = (seconds < 10) ? "0" + seconds : seconds + "";

        return minutes + ":" + secondsStr;
    }

    /**
     * Receives the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An inner class rather than a static one, so clicks can read the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView multimediaPic;
        private ImageView multimediaIcon;
        private TextView multimediaHint;

        public ViewHolder(View itemView) {
            super(itemView);

            multimediaPic = (ImageView) itemView.findViewById(R.id.game_area_gallery_multimedia_thumb);
            multimediaIcon = (ImageView) itemView.findViewById(R.id.game_area_gallery_multimedia_icon);
            multimediaHint = (TextView) itemView.findViewById(R.id.game_area_gallery_multimedia_hint);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Does nothing when no listener is set. getAdapterPosition is NO_POSITION (-1) when
            // the holder is not bound to a current item.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
