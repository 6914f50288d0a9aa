/*
 * Shows a member's tickets in a RecyclerView with sticky section headers, splitting the rows into
 * used and not-used groups. Each position maps to one Ticket from the list passed in. A null entry
 * becomes a placeholder row, and any other ticket becomes a match row whose styling depends on
 * whether it was used. Header ids and header titles are both derived from the same used test, so
 * rows and their headers agree. The offline flag and the click listener are fixed at construction
 * and shared by every row.
 */
package pt.android.fcporto.member.tickets.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.utils.ColorUtils;
import pt.android.fcporto.utils.StickyHeaderAdapter;

public class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<TicketsAdapter.HeaderViewHolder> {

    /**
     * Count reported when no list was given. The header holder also compares positions against it
     * as the first position, zero.
     */
    private static final int MIN_ITEM_COUNT = 0;
    /**
     * Held by reference and returned as is by getCurrentData. A null list yields zero rows.
     */
    private List<Ticket> mData;
    private static final int VIEW_TYPE_USED = 0;
    private static final int VIEW_TYPE_UNUSED = 1;
    private static final int VIEW_TYPE_NO_TICKETS = 2;
    private OnItemClickListener mItemClickListener;
    /**
     * Passed unchanged to every click callback and used to show the offline label on each match
     * row.
     */
    private boolean mIsOffline;

    public TicketsAdapter(List<Ticket> list, OnItemClickListener listener, boolean isOffline) {
        mData = list;
        mItemClickListener = listener;
        mIsOffline = isOffline;
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return MIN_ITEM_COUNT;
        } else {
            return mData.size();
        }
    }

    private Ticket getItem(int position) {
        // Assumes the position is within the list. Returns null only when no list was given or
        // when the list itself holds a null entry.
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        Ticket ticket = getItem(position);
        // A null entry in the list is the only way to get the placeholder row. Non-null tickets
        // are split by isUsed.
        if (ticket == null) {
            return VIEW_TYPE_NO_TICKETS;
        } else if (!ticket.isUsed()) {
            return VIEW_TYPE_UNUSED;
        } else {
            return VIEW_TYPE_USED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Used and unused tickets share one layout, and the difference between them is applied in
        // bind.
        if (viewType == VIEW_TYPE_USED || viewType == VIEW_TYPE_UNUSED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_no_tickets_placeholer, parent, false);
        return new NoTicketsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Placeholder rows have nothing to bind.
        if (!(viewHolder instanceof ItemViewHolder)) {
            return;
        }

        // The used flag is computed here once and passed into bind, so the row's styling and its
        // click callback agree with getItemViewType.
        Ticket ticket = getItem(position);
        ((ItemViewHolder) viewHolder).bind(ticket, ticket != null && ticket.isUsed());
    }

    @Override
    public long getHeaderId(int position) {
        Ticket ticket = getItem(position);
        // Used tickets share id 0, and everything else, including a null placeholder entry, shares
        // id 1. For example, [unused, unused, used] gives ids 1, 1, 0.
        return ticket != null && ticket.isUsed() ? 0L : 1L;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewholder, int position) {
        // Passes the ticket at the header's position, so the title follows the same used test as
        // getHeaderId.
        viewholder.bind(getItem(position), position);
    }

    // View holders

    static class NoTicketsViewHolder extends RecyclerView.ViewHolder {

        NoTicketsViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Non-static so rows can read the adapter's click listener and offline flag.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView txtCompetitionName;
        private ImageView imgCompetitionPicture;
        private TextView txtHomeTeamName;
        private TextView txtAwayTeamName;
        private TextView txtTicketGameDate;
        private View offlineTicket;
        /**
         * Captured from the freshly inflated layout so each bind can restore the original colour
         * after a used row changed it.
         */
        private final ColorStateList defaultCompetitionNameColors;

        ItemViewHolder (View itemView) {
            super(itemView);
            txtCompetitionName = itemView.findViewById(R.id.competition_name);
            imgCompetitionPicture = itemView.findViewById(R.id.competition_picture);
            txtHomeTeamName = itemView.findViewById(R.id.home_team_name);
            txtAwayTeamName = itemView.findViewById(R.id.away_team_name);
            txtTicketGameDate = itemView.findViewById(R.id.ticket_game_date);
            offlineTicket = itemView.findViewById(R.id.offlineLabel);
            defaultCompetitionNameColors = txtCompetitionName.getTextColors();
        }

        /**
         * Returns early on a null ticket or match; a null match clears the texts and listener
         * left by a recycled row.
         */
        public void bind(Ticket ticket, boolean used) {
            if (ticket == null) {
                return;
            }

            Fixture game = ticket.getMatch();
            if (game == null) {
                txtCompetitionName.setText(null);
                txtHomeTeamName.setText(null);
                txtAwayTeamName.setText(null);
                txtTicketGameDate.setText(null);
                itemView.setOnClickListener(null);
                return;
            }

            // Assumes a match always carries a competition and both teams, since each is
            // dereferenced without a check.
            txtCompetitionName.setText(game.getCompetition().getName());
            txtHomeTeamName.setText(game.getHomeTeam().getShortName());
            txtAwayTeamName.setText(game.getAwayTeam().getShortName());

           txtTicketGameDate.setText(formatMatchDate(game));
           // The lambda captures this bind's ticket and used flag, and it replaces any listener
           // left from a previous bind of the recycled view.
           itemView.setOnClickListener(v -> {
               if (mItemClickListener != null) {
                   mItemClickListener.onItemClick(v, ticket, used, mIsOffline);
               }
           });

            setCompetitionSportIcon(game.getCompetitionSportIconUrl(), used);

            offlineTicket.setVisibility(mIsOffline ? View.VISIBLE : View.GONE);
        }

        /**
         * Calendar.MONTH counts from zero, so March reads as 2 and is shown as 3, and the hour
         * comes from the 24-hour field. The weekday name is lower-cased in the device locale
         * before it is inserted into the string resource along with the numbers.
         */
        private String formatMatchDate(final Fixture game) {
            Context context = itemView.getContext();
            Calendar calendar = game.getCalendar();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            return context.getString(
                    R.string.tickets_list_item_match_date,
                    game.getWeekDay(context).toLowerCase(Locale.getDefault()),
                    dayOfMonth, month + 1, year, hour, minute);
        }

        private void setCompetitionSportIcon(String iconUrl, boolean used) {
            Context context = itemView.getContext();
            // Resets the placeholder, text colour and filter first, so a recycled row never keeps
            // the previous row's image or used styling. Without a URL the row stays in this reset
            // state.
            imgCompetitionPicture.setImageResource(R.drawable.common_round_placeholder);
            txtCompetitionName.setTextColor(defaultCompetitionNameColors);
            imgCompetitionPicture.clearColorFilter();

            if (!TextUtils.isEmpty(iconUrl)) {
                Activity activity = null;
                // Glide is only started on a live Activity. With any other context, or one that is
                // finishing or destroyed, the placeholder stays but the colours below are still
                // applied.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                if (activity != null && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    int circleImageSize = activity.getResources().getDimensionPixelOffset(
                            R.dimen.tickets_list_item_competition_picture_with);
                    // Requests the icon at the dimension's size on both sides and keeps its aspect
                    // with fitCenter. The round placeholder is shown while loading and on error.
                    Glide.with(activity)
                            .load(iconUrl)
                            .placeholder(R.drawable.common_round_placeholder)
                            .error(R.drawable.common_round_placeholder)
                            .override(circleImageSize, circleImageSize)
                            .fitCenter()
                            .into(imgCompetitionPicture);
                }

                // Colours are only changed for used rows; they are reset above for every bind.
                if (used) {
                    txtCompetitionName.setTextColor(ColorUtils.getColor(context, R.color.tickets_list_item_history_color));
                    imgCompetitionPicture.setColorFilter(ColorUtils.getColor(context, R.color.tickets_list_item_icon_color));
                }

                // Tints the image view's background rather than its picture: the icon colour for
                // used tickets and blue_normal for the rest.
                if (used) {
                    tintDrawable(imgCompetitionPicture, R.color.tickets_list_item_icon_color);
                } else {
                    tintDrawable(imgCompetitionPicture, R.color.blue_normal);
                }
            }
        }

        private void tintDrawable(ImageView view, int colorRes) {
            Drawable background = view.getBackground();
            if (background != null) {
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views that share the same background resource. A view without a background
                // is left untinted.
                background = DrawableCompat.wrap(background).mutate();
                DrawableCompat.setTint(background, ColorUtils.getColor(itemView.getContext(), colorRes));
            }
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView txtHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderTitle = itemView.findViewById(R.id.common_list_item_header_label);
        }

        public void bind(Ticket ticket, int position) {
            this.txtHeaderTitle.setText(getHeaderTitle(ticket));

            // Position 0 holding a null entry means the list starts with the placeholder row. Its
            // header is collapsed to zero height so only the placeholder shows.
            if (position == MIN_ITEM_COUNT && ticket == null) {
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams)itemView.getLayoutParams();
                layoutParams.height = 0;
                itemView.setLayoutParams(layoutParams);
            }
        }

        private String getHeaderTitle(Ticket ticket) {
            Context context = itemView.getContext();
            String[] headers = context.getResources().getStringArray(R.array.tickets_headers);
            // Relies on the array having at least two entries. Index 1 titles used tickets, and
            // index 0 titles the rest, including null.
            return ticket != null && ticket.isUsed() ? headers[1] : headers[0];
        }
    }

    /**
     * Returns the same list the adapter was built with, so changes made through it affect what the
     * adapter shows.
     */
    public List<Ticket> getCurrentData() {
        return mData;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Ticket ticket, boolean isUsed, boolean isOffline);
    }
}
