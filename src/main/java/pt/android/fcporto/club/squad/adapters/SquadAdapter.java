/*
 * Binds a list of players, expected to be grouped by position, to player rows in a RecyclerView
 * and serves as the sticky header source for those rows. The constructor records the index where
 * each position group starts. A row's header id is its position id, used both by the header
 * machinery and by the row divider logic. Row taps go to the OnItemClickListener with the adapter
 * position, and player photos are loaded with Glide as circular thumbnails.
 */
package pt.android.fcporto.club.squad.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.models.Player;
import pt.android.fcporto.utils.StickyHeaderAdapter;

public class SquadAdapter extends RecyclerView.Adapter<SquadAdapter.ViewHolder>
        implements StickyHeaderAdapter<SquadAdapter.HeaderViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    private OnItemClickListener mItemClickListener;

    private List<Player> mPlayers;
    private LayoutInflater mInflater;
    /**
     * Maps row index to position id at each group start; null when the list is null.
     */
    private SparseArray<String> mSectionIds;

    /**
     * Used for resources and Glide; photos load only when it is a SuperActivity that is still
     * alive.
     */
    private Context mContext;

    public SquadAdapter(Context context, List<Player> players) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPlayers = players;
        mSectionIds = getSectionIds();
    }

    /**
     * Walks the list once and records an entry whenever the position id differs from the previous
     * row's. Example: position ids 1,1,2,3,3 give {0:1, 2:2, 3:3}. Only neighbours are compared,
     * so an unsorted list like 1,2,1 yields three groups. Computed once in the constructor, so
     * later list changes need a new adapter, as SquadFragment creates.
     */
    private SparseArray<String> getSectionIds() {

        if (mPlayers == null) {
            return null;
        }

        final SparseArray<String> mTempSectionIds = new SparseArray<>();
        String mPrevHeader = "";
        for (int i = 0; i < mPlayers.size(); i++) {
            Player player = mPlayers.get(i);

            String mCurrHeader = player.getPosition()
                    .getId();
            if (!TextUtils.equals(mPrevHeader, mCurrHeader)) {
                mTempSectionIds.put(i, mCurrHeader);
                mPrevHeader = mCurrHeader;
            }
        }

        return mTempSectionIds;
    }

    @Override
    public int getItemCount() {
        return mPlayers == null ? 0 : mPlayers.size();
    }

    public Player getItem(int position) {
        return mPlayers.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows that start a group report the header type; onCreateViewHolder inflates the player
        // row layout for both types.
        return mSectionIds.get(position) == null ? VIEW_TYPE_CONTENT : VIEW_TYPE_HEADER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.squad_fragment_list_item_player, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Player mPlayer = getItem(position);

        holder.txtPlayerNumber.setText(mPlayer.getNumber());
        String mName = TextUtils.isEmpty(mPlayer.getShortName())
                ? mPlayer.getFullName()
                : mPlayer.getShortName();
        holder.txtPlayerName.setText(mName);

        holder.imgFav.setVisibility(mPlayer.isFavorite() ? View.VISIBLE : View.GONE);

        // Divider rule by header id: for ids 1,1,2, row 0 hides its divider, row 1 shows it
        // because the group changes, and row 2 shows it as the last row.
        int nextPos = position + 1;

        // Last item always shows the divider
        if (nextPos == mPlayers.size()) {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Prevent divider if next item belongs to the same section
        else if (getHeaderId(position) == getHeaderId(nextPos)) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Without a thumbnail, any Glide request still bound to this recycled view is cleared, so
        // it cannot later overwrite the placeholder with another player's photo.
        if (mPlayer.getProfile() == null || mPlayer.getProfile()
                .getThumb() == null) {
            Glide.with(mContext.getApplicationContext())
                    .clear(holder.imgPlayerPicture);
            holder.imgPlayerPicture.setImageResource(R.drawable.common_pic_placeholder);
            return;
        }

        if (!(mContext instanceof SuperActivity)) {
            return;
        }

        loadProfilePicture(holder.imgPlayerPicture, mPlayer.getProfile()
                .getThumb());
    }

    private void loadProfilePicture(ImageView imageView, String imgUrl) {

        // Both sides use the row picture dimension; the image is center-cropped, then cropped to a
        // circle, with the placeholder shown while loading and on error.
        final int picSize = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.squad_fragment_list_item_player_pic_size);

        final RequestOptions requestOptions = new RequestOptions().override(picSize, picSize)
                .centerCrop()
                .circleCrop()
                .error(R.drawable.common_pic_placeholder)
                .placeholder(R.drawable.common_pic_placeholder);

        Activity mActivity = mContext instanceof Activity ? (Activity) mContext : null;
        // Glide refuses to start a load for a destroyed activity, so the load is skipped when the
        // activity is finishing or destroyed.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        Glide.with(mActivity)
                .load(imgUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int i) {
        View mView = mInflater.inflate(R.layout.common_list_item_header, parent, false);
        return new HeaderViewHolder(mView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        // Header text is the position name of the player in the row where the group starts.
        final Player mPlayer = getItem(position);
        headerViewHolder.txtHeaderTitle.setText(mPlayer.getPosition()
                .getName());
    }

    @Override
    public long getHeaderId(int position) {
        // Position ids must be numeric; this value both groups headers and decides dividers.
        return Long.valueOf(mPlayers.get(position)
                .getPosition()
                .getId()); // Section Id as Header Id
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView imgPlayerPicture;
        TextView txtPlayerNumber;
        TextView txtPlayerName;
        ImageView imgFav;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            imgPlayerPicture = (ImageView) itemView.findViewById(R.id.playerPicture);
            txtPlayerNumber = (TextView) itemView.findViewById(R.id.playerNumber);
            txtPlayerName = (TextView) itemView.findViewById(R.id.playerName);
            imgFav = (ImageView) itemView.findViewById(R.id.fav);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION while a row is being removed; it is forwarded
            // unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    class HeaderViewHolder
            extends RecyclerView.ViewHolder {

        TextView txtHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderTitle = (TextView) itemView.findViewById(R.id.common_list_item_header_label);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
