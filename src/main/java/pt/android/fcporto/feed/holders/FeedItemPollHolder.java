/*
 * Connects a PollView to the feed's click callbacks. The full bind gives the view the FeedItemPoll
 * and whether the item has a session. It then attaches a listener that forwards login requests and
 * submitted answers to the FeedHolderClicks passed to the constructor. The second bind updates
 * existing answers in place, index by index, without resetting the view's data or listener.
 */
package pt.android.fcporto.feed.holders;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import pt.android.fcporto.R;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.PollItem;
import pt.android.fcporto.views.PollView;

public class FeedItemPollHolder extends FeedHolder {

    private static final String        TAG                        = "FeedItemPollHolder";
    private final        PollView             pollView;
    private final        FeedHolderClicks    feedItemPollClickListener;

    public FeedItemPollHolder(View itemView, FeedHolderClicks feedHolderClicks) {
        super(itemView, feedHolderClicks);
        feedItemPollClickListener = feedHolderClicks;
        pollView = itemView.findViewById(R.id.poll_view);
    }

    /**
     * Each call builds a new adapter object, and bind sets a fresh one on every binding, pointing
     * at the stored callback.
     */
    private PollView.OnPollAnswerClickListener getPollAnswerClickListener() {
        return new PollView.OnPollAnswerClickListener() {
            @Override
            public void onLoginPageOpened() {
                feedItemPollClickListener.onLoginPageOpened();
            }

            @Override
            public void onAnswerSubmitted(String pollUuid, String answerUuid) {
                // The submitted answer is relayed as onPollAnswerClicked with the poll and answer
                // UUIDs unchanged.
                feedItemPollClickListener.onPollAnswerClicked(pollUuid, answerUuid);
            }
        };
    }

    @Override
    public void bind(FeedItem item) {
        FeedItemPoll feedItemPoll = (FeedItemPoll) item.getSourceConverted();
        boolean hasSession = item.hasSession();
        pollView.setData(feedItemPoll, hasSession);
        pollView.setPollAnswerClickListener(getPollAnswerClickListener());
    }

    /**
     * Updates answers in a view that already holds data: answer i of the poll updates row i of the
     * view. A null list logs a warning and changes nothing, and an empty list loops zero times.
     */
    public void bind(FeedItemPoll feedItemPoll, boolean hasSession) {
        ArrayList<PollItem> pollItemArrayList = feedItemPoll.getItems();
        if (pollItemArrayList == null) {
            Log.w(TAG, "It seems that this is a poll with no available answers. Should not be possible.");
            return;
        }
        for (int i = 0; i < pollItemArrayList.size(); i++) {
            pollView.updateAnswer(i, feedItemPoll, pollItemArrayList.get(i), hasSession);
        }
    }
}
