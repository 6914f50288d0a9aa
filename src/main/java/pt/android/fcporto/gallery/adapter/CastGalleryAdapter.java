/*
 * Shows a gallery's media items as square thumbnails in a RecyclerView, each with a picture or
 * video icon and an optional name hint. The constructor stores the list, the thumbnail size and
 * the click listener. onCreateViewHolder falls back to the parent's measured width when no
 * positive size was given. onBindViewHolder loads each thumbnail with Glide at that size and picks
 * the icon and hint from the item type. Every ViewHolder sends row clicks to whichever listener is
 * set when the click happens.
 */
package pt.android.fcporto.gallery.adapter;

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

/**
 * Adapter responsible for the display of the multimedia items of a gallery
 */
public class CastGalleryAdapter extends RecyclerView.Adapter<CastGalleryAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Media> mData;
    private OnItemClickListener mListener;
    /**
     * -1 marks the size as unset; any value below 1 is replaced by the parent width when the first
     * holder is created.
     */
    private int mItemSize = -1;

    public CastGalleryAdapter(Context context, List<Media> data, int itemSize, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mItemSize = itemSize;
        this.mListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty gallery instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The size is resolved only once, so later holders reuse it; for example, with itemSize 0
        // and a parent 1080 px wide, every thumbnail is requested at 1080x1080.
        if (mItemSize < 1) {
            mItemSize = parent.getMeasuredWidth();
        }
        View view = mInflater.inflate(R.layout.game_area_list_item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Media media = getItem(position);

        // The thumbnail is loaded only when the context is an Activity that is neither finishing
        // nor destroyed; otherwise the image view keeps whatever it showed before.
        Activity activity = mContext instanceof Activity ? (Activity) mContext : null;

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity)
                    .load(media.getThumb())
                    .fallback(0)
                    .override(mItemSize, mItemSize)
                    .into(holder.multimediaPic);
        }

        // Type 1 gets the picture icon with no hint; every other type gets the video icon, and the
        // hint shows the name only when it is non-empty.
        if (media.getType() == 1) {
            holder.multimediaIcon.setImageResource(R.drawable.multimedia_icon_pic);
            holder.multimediaHint.setVisibility(View.GONE);

        } else {
            holder.multimediaIcon.setImageResource(R.drawable.multimedia_icon_video);

            if(TextUtils.isEmpty(media.getName())) {
                holder.multimediaHint.setVisibility(View.GONE);

            } else {
                holder.multimediaHint.setVisibility(View.VISIBLE);
                holder.multimediaHint.setText(media.getName());
            }
        }
    }

    private Media getItem(int position) {
        return mData.get(position);
    }

    /**
     * Holders read mListener at click time, so replacing it also affects rows that are already
     * bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Converts a duration in seconds to a "m:ss" string
     * @param time video time duration in seconds
     * @return videos time duration format string
     */
    private String getVideoDuration(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }

        // A non-numeric string makes parseInt throw NumberFormatException; for example, "125"
        // gives 2 minutes and 5 seconds, which is padded to "2:05".
        int seconds = Integer.parseInt(time);

        int min = seconds / 60;
        int sec = seconds % 60;

        String secString = (sec < 10) ? "0" + sec : "" + sec;
        return ("" + min + ":" + secString);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView multimediaPic, multimediaIcon;
        private TextView multimediaHint;


        public ViewHolder(View itemView) {
            super(itemView);
            multimediaPic = itemView.findViewById(R.id.game_area_gallery_multimedia_thumb);
            multimediaIcon = itemView.findViewById(R.id.game_area_gallery_multimedia_icon);
            multimediaHint = itemView.findViewById(R.id.game_area_gallery_multimedia_hint);
            // The holder itself handles clicks on the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The position is looked up when the click happens, so it follows any inserts or
                // removals made after binding.
                mListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
