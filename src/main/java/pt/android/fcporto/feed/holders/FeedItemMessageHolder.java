/*
 * Shows an HTML-formatted alert text with an action button and reports taps, with their adapter
 * position, to a FeedHolderClicks listener. The one-argument constructor leaves the listener null,
 * so taps are then ignored. The two-argument constructor chains to it and stores the listener.
 */
package pt.android.fcporto.feed.holders;

import android.view.View;
import android.widget.TextView;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedMessageModel;
import pt.android.fcporto.utils.DebouncedOnClickListener;
import pt.android.fcporto.utils.StringFormatUtils;

public class FeedItemMessageHolder extends FeedHolder {

    private final TextView action;
    private final TextView alertMessage;

    private FeedHolderClicks mListener;

    public FeedItemMessageHolder(View itemView) {
        super(itemView);
        action = itemView.findViewById(R.id.action);
        alertMessage = itemView.findViewById(R.id.alertMessage);
    }

    public FeedItemMessageHolder(View itemView, FeedHolderClicks listener) {
        this(itemView);
        mListener = listener;
    }

    public void bind(FeedMessageModel messageModel) {
        alertMessage.setText(StringFormatUtils.fromHtml(messageModel.getMessage()));
        // A new debounced listener is set on every bind, replacing the previous one on the button.
        action.setOnClickListener(getDebouncedClickListener());
    }

    private DebouncedOnClickListener getDebouncedClickListener() {
        return new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(mListener != null) {
                    // The position is read at tap time rather than at bind time, so it reflects
                    // any moves since binding.
                    int pos = getAdapterPosition();
                    // -1 means the holder has no adapter position
                    if(pos != -1){
                        mListener.onClick(pos, v);
                    }
                }
            }
        };
    }


}
