/*
 * The adapter contract used for sticky headers: consecutive positions with the same header id
 * share one header, and the header holder is created and bound per position.
 */
package pt.android.fcporto.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent, int position);

    void onBindHeaderViewHolder(T viewholder, int position);
}
