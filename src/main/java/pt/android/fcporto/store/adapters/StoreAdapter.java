/*
 * Binds a list of StoreItem to grid cells inflated from store_list_item. onBindViewHolder sets the
 * title and the formatted price and loads the picture with Glide. Each ViewHolder passes taps to
 * the listener set by setOnItemClickListener, with the cell's current adapter position. The list
 * is kept by reference, not copied, so a caller that changes it must notify the adapter.
 */
package pt.android.fcporto.store.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.store.models.StoreItem;

/**
 * Grid of store articles (picture, title, price). Built without items it shows an empty grid.
 */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<StoreItem> mData;
    private OnItemClickListener mItemClickListener;

    public StoreAdapter(Context context) {
        this(context, null);
    }

    public StoreAdapter(Context context, List<StoreItem> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list, as from the one-argument constructor, counts as zero items, so
        // onBindViewHolder is never reached with it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.store_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreItem item = mData.get(position);
        holder.title.setText(item.getTitle());
        // The raw price text is placed into the store_list_item_price_text format string.
        holder.price.setText(mContext.getString(R.string.store_list_item_price_text, item.getPrice()));

        // Glide rejects a destroyed Activity, so the picture load is skipped once the host is
        // finishing or destroyed; with a non-Activity context it always loads.
        Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
        if (activity == null || (!activity.isFinishing() && !activity.isDestroyed())) {
            // The placeholder shows while loading, and the fallback shows when the image URL is
            // null; both use the gallery placeholder.
            Glide.with(mContext)
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.placeholder_gallery_item)
                    .fallback(R.drawable.placeholder_gallery_item)
                    .fitCenter()
                    .into(holder.picture);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView picture;
        private final TextView title;
        private final TextView price;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.store_list_item_picture);
            title = itemView.findViewById(R.id.store_list_item_title);
            price = itemView.findViewById(R.id.store_list_item_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives NO_POSITION while the item is being removed or a layout is
            // pending, so such taps are dropped rather than reporting a stale index.
            int position = getAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(view, position);
            }
        }
    }
}
