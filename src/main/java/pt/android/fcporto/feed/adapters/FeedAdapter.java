/*
 * Backs the home feed RecyclerView. It keeps a list of FeedItem rows, maps each row to a view type
 * and holder, and turns holder clicks into activity launches, cast playback or host callbacks. Up
 * to three kinds of synthetic rows sit near the top: a stream row at index 0 while a StreamMedia
 * is set, a birthday row after it while the user's birthday flag is set, and a block of message
 * placeholders meant to start at index 1. These rows hold no data of their own; binding reads the
 * stream media, user and message list, so those fields and the row list must stay in step. Each
 * mutating method edits mFeedItems, sends the matching notifications, and most then call
 * rearrangeFeedItems to move the message block back into place.
 */
package pt.android.fcporto.feed.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.android.fcporto.CommonWebView;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.feed.holders.EmptyHolder;
import pt.android.fcporto.feed.holders.FeedCarouselHolder;
import pt.android.fcporto.feed.holders.FeedHolder;
import pt.android.fcporto.feed.holders.FeedItemAdvertisementHolder;
import pt.android.fcporto.feed.holders.FeedItemBirthdayHolder;
import pt.android.fcporto.feed.holders.FeedItemFeesHolder;
import pt.android.fcporto.feed.holders.FeedItemFutureGameHolder;
import pt.android.fcporto.feed.holders.FeedItemHighlightHolder;
import pt.android.fcporto.feed.holders.FeedItemImageHolder;
import pt.android.fcporto.feed.holders.FeedItemMessageHolder;
import pt.android.fcporto.feed.holders.FeedItemNoImageHolder;
import pt.android.fcporto.feed.holders.FeedItemPastGameHolder;
import pt.android.fcporto.feed.holders.FeedItemPlayerHolder;
import pt.android.fcporto.feed.holders.FeedItemPollHolder;
import pt.android.fcporto.feed.holders.FeedItemSocialNetworkHolder;
import pt.android.fcporto.feed.holders.FeedItemStreamHolder;
import pt.android.fcporto.feed.modules.GalleryVideoActivity;
import pt.android.fcporto.feed.modules.NewsDetailsActivity;
import pt.android.fcporto.gallery.CastGalleryActivity;
import pt.android.fcporto.gallery.GalleryActivity;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemAdvertisement;
import pt.android.fcporto.models.FeedItemCommonPost;
import pt.android.fcporto.models.FeedItemFees;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.FeedMessageModel;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.PollAnswerStatistics;
import pt.android.fcporto.models.StreamMedia;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.store.StorePopUpActivity;
import pt.android.fcporto.stream.StreamingActivity;
import pt.android.fcporto.utils.ChromeCastUtils;
import pt.android.fcporto.utils.CustomTabsUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPNetworkUtils;

/**
 * Positions are plain indices into mFeedItems and getItemCount is its size, so every synthetic row
 * must exist as a FeedItem entry in that list, not only as adapter state.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedHolder> {

    /**
     * Request code passed when launching the login activity, so the sign-in result returns to
     * MainActivity under this value.
     */
    public static final int FEED_START_SESSION_REQUEST_CODE = 201;

    /**
     * These adapter-local view types share the view-type space with the Globals.FEED_ITEM_* values
     * in the same switch statements. FEED_ITEM_STREAM, FEED_ITEM_BIRTHDAY and FEED_ITEM_MESSAGE
     * are also stored as the type of the placeholder rows.
     */
    private static final int FEED_ITEM_DUMMY = 99;
    private static final int LOADING = 100;
    private static final int FEED_ITEM_STREAM = 101;
    private static final int FEED_ITEM_BIRTHDAY = 102;
    private static final int FEED_ITEM_MESSAGE = 103;
    /**
     * The no-image and the two game types are never stored on rows; getItemViewType derives them
     * from a social post's medium or from a fixture's date and scores.
     */
    private static final int FEED_ITEM_NO_IMAGE = 71;
    private static final int FEED_ITEM_GAME_PAST = 81;
    private static final int FEED_ITEM_GAME_FUTURE = 82;

    /**
     * Host callbacks for actions the adapter does not perform itself; the holder click listener
     * forwards likes and poll answers straight to them.
     */
    public interface OnItemClickListener {

        void saveLike(String id);
        void submitAnswer(String pollId, String answerId);
    }

    /**
     * Partial-bind marker sent with notifyItemChanged, so a poll row refreshes only its answer
     * statistics instead of getting a full rebind.
     */
    public enum PollAnswerPayload {
        UPDATE_ANSWER;
    }

    /**
     * Used to start every activity; openGalleryVideo, openGameArea and openLoginPage cast it to
     * MainActivity, so those clicks need the adapter to be built with that activity.
     */
    private Context mCtx;
    /**
     * updateItemList replaces this list wholesale, so a reference obtained earlier from getItems
     * no longer reflects the adapter afterwards.
     */
    private List<FeedItem> mFeedItems;
    /**
     * Content for the message rows, indexed by a row's offset from the first message row; its size
     * sets how many placeholders updateItemList inserts.
     */
    private List<FeedMessageModel> mFeedMessages;
    private OnItemClickListener mOnItemClickListener;
    /**
     * getItem copies this flag onto each item, so holders see the login state at bind time.
     */
    private boolean isLoggedIn;
    private VideoCastManager mCastManager;
    private SimpleExoPlayer mVideoPlayer;
    /**
     * Non-null exactly when a stream row is expected at index 0, since hasStreamItem is only a
     * null check on this field.
     */
    private StreamMedia mStreamMedia;
    /**
     * Its birthday flag decides whether the birthday row exists.
     */
    private UserModel mUser;

    /**
     * Returns the live list, not a copy; edits made through it skip the adapter notifications.
     */
    public List<FeedItem> getItems() {
        return mFeedItems;
    }

    /**
     * Empties the rows without notifying RecyclerView and leaves the stream, user and message
     * fields untouched, so the caller is left to notify or repopulate.
     */
    public void clear() {
        mFeedItems.clear();
    }

    /**
     * Only stores the list. Placeholder rows for it appear at the next updateItemList, and
     * rearrangeFeedItems does nothing while it is empty.
     */
    public void setFeedMessages(ArrayList<FeedMessageModel> feedMessages) {
        mFeedMessages = feedMessages;
    }

    /**
     * Swaps the content rows for newItems while keeping the stream and birthday rows. Example with
     * a kept stream row S, newItems [A,B,C] and two messages: newItems becomes [A,M,M,B,C],
     * mFeedItems becomes [S,A,M,M,B,C], and rearrangeFeedItems gives [S,M,M,A,B,C]. The caller's
     * newItems list is changed in place by the placeholder insert.
     */
    public void updateItemList(List<FeedItem> newItems) {
        List<FeedItem> previousItems = new ArrayList<>();
        for (FeedItem item : mFeedItems) {
            if (item.getType() == FEED_ITEM_STREAM || item.getType() == FEED_ITEM_BIRTHDAY) {
                previousItems.add(item);
            }
        }
        // The removals of the rows that are not kept are notified before mFeedItems is swapped,
        // so RecyclerView sees removals that match what it last had.
        for (int i = mFeedItems.size() - 1; i >= 0; i--) {
            // Walking from the end keeps each index valid against the list RecyclerView still
            // holds, because every earlier removal was at a higher position.
            int type = mFeedItems.get(i).getType();
            if (type != FEED_ITEM_STREAM && type != FEED_ITEM_BIRTHDAY) {
                notifyItemRemoved(i);
            }
        }
        mFeedItems = previousItems;

        // Placeholders carry no content; onBindViewHolder fetches the real message by offset. They
        // go in at index 1 of newItems, so newItems needs at least one element, or addAll at that
        // index throws.
        if (!mFeedMessages.isEmpty()) {
            List<FeedItem> feedMessages = new ArrayList<>();

            for (int i = 0; i < mFeedMessages.size(); i++) {
                FeedItem feedItem = new FeedItem("", FEED_ITEM_MESSAGE);
                feedMessages.add(feedItem);
            }

            newItems.addAll(getFeedMessagesItemPosition(), feedMessages);
        }

        mFeedItems.addAll(newItems);
        // The inserted range starts right after the kept rows, and its count includes the
        // placeholders because they were added to newItems.
        notifyItemRangeInserted(previousItems.size(), newItems.size());
        // The placeholders sit at index 1 plus the kept-row count in mFeedItems, so they have to
        // be shifted back toward index 1.
        rearrangeFeedItems();
    }

    /**
     * This is the index after the pinned stream and birthday rows, where new top items go. It
     * counts the stream slot and the birthday row, each only when it is present.
     */
    private int getStartIndex() {
        // With a stream and a birthday row this gives 2; with only a birthday row, 1; with
        // neither, 0.
        return getBirthdayItemPosition() + (hasBirthdayItem() ? 1 : 0);
    }

    /**
     * Starts with empty row and message lists, so getItemCount is 0 and no stream or birthday row
     * exists until setStreamMediaItem or setUser runs.
     */
    public FeedAdapter(Context ctx, OnItemClickListener onItemClickListener, boolean isLoggedIn) {
        mCtx = ctx;
        mFeedItems = new ArrayList<>();
        mFeedMessages = new ArrayList<>();
        mOnItemClickListener = onItemClickListener;
        this.isLoggedIn = isLoggedIn;
    }

    /**
     * Stored for click handling only; while it is null, isChromecastConnected is false and taps
     * open local players.
     */
    public void updateMediaCast(VideoCastManager castManager) {
        mCastManager = castManager;
    }

    /**
     * No notification is sent; rows already bound keep their old session flag until they are
     * rebound through getItem.
     */
    public void setUserLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    /**
     * Swaps feed messages items to display them at the right position depending on {@link
     * #getFeedMessagesItemPosition()}
     */
    private void rearrangeFeedItems() {
        // With no messages there is no block to move; -1 below also covers a message list that has
        // no placeholder rows.
        if (mFeedMessages.isEmpty()) {
            return;
        }

        int lastMessageIndex;
        int firstMessageIndex = getFirstFeedMessageIndex();

        if (firstMessageIndex == -1) {
            return;
        }

        // Finds the end of the contiguous message block; the placeholders are always inserted
        // together, so the first non-message row ends it.
        lastMessageIndex = firstMessageIndex;
        for (int i = firstMessageIndex + 1; i < mFeedItems.size(); i++) {
            if (getItem(i).getType() == FEED_ITEM_MESSAGE) {
                lastMessageIndex = i;
            } else {
                break;
            }
        }

        // The block can start at 0 only when no stream row exists. Swapping the row after the
        // block into index 0 pushes the block down to start at 1: [M,M,A,B] becomes [A,M,M,B].
        // This needs a row after the block.
        if (firstMessageIndex == 0) {
            Collections.swap(mFeedItems, 0, lastMessageIndex + 1);
            notifyItemRangeChanged(0, mFeedMessages.size() + 1);
        } else {
            int offset = 0;
            // Each outer pass moves the whole block one slot left by swapping each block row with
            // its left neighbour, front to back; offset tracks how far it has moved. Example:
            // [S,X,Y,M,M,Z] has first index 3, so two passes give [S,X,M,M,Y,Z] and then
            // [S,M,M,X,Y,Z]. A first index of 1 means zero passes.
            int rangeToSwap = firstMessageIndex - getFeedMessagesItemPosition();
            for (int i = 0; i < rangeToSwap; i++) {
                for (int j = firstMessageIndex - offset; j <= lastMessageIndex - offset; j++) {
                    Collections.swap(mFeedItems, j, j - 1);
                }
                offset++;
            }

            // Refreshes from index 1 over the block plus one row, and one more when a birthday row
            // exists; two messages and a birthday row notify four rows starting at 1.
            notifyItemRangeChanged(getFeedMessagesItemPosition(),
                    mFeedMessages.size() + (hasBirthdayItem() ? 1 : 0) + 1);
        }
    }

    /**
     * Compares the previous user's birthday flag, read before mUser is replaced, with the new one
     * to choose change, insert or remove at index 0, or at 1 when a stream row exists.
     */
    public void setUser(UserModel user) {
        boolean hasBirthdayItem = hasBirthdayItem();

        mUser = user;
        int index = getBirthdayItemPosition();

        if (hasBirthdayItem()) {
            if (hasBirthdayItem) {
                notifyItemChanged(index);
            } else {
                mFeedItems.add(index, new FeedItem("", FEED_ITEM_BIRTHDAY));
                notifyItemInserted(index);
            }
        } else {
            // Removes only when the old user had the row and the index is in range; when neither
            // user has a birthday, nothing changes.
            if (mFeedItems != null && hasBirthdayItem && mFeedItems.size() > index) {
                mFeedItems.remove(index);
                notifyItemRemoved(index);
            }
        }

        // Inserting or removing the birthday row shifts every row behind it, so the message block
        // is moved back toward index 1.
        rearrangeFeedItems();
    }

    public void setStreamMediaItem(StreamMedia streamMedia, SimpleExoPlayer videoPlayer) {
        setStreamMediaItem(streamMedia, videoPlayer, true);
    }

    /**
     * A false forceUpdate only suppresses the redraw of an existing stream row when the incoming
     * stream has the same id; a different id switches it back on.
     */
    public void setStreamMediaItem(StreamMedia streamMedia, SimpleExoPlayer videoPlayer,
            boolean forceUpdate) {
        // Row presence is read before mStreamMedia is replaced, because hasStreamItem is just a
        // null check on that field.
        boolean hasStreamItem = hasStreamItem();

        if (!forceUpdate && mStreamMedia != null && streamMedia != null
                && !mStreamMedia.getId().equals(streamMedia.getId())) {
            forceUpdate = true;
        }

        mStreamMedia = streamMedia;
        mVideoPlayer = videoPlayer;
        int index = getStreamingItemPosition();

        if (mStreamMedia != null) {
            if (hasStreamItem) {
                if (forceUpdate) {
                    notifyItemChanged(index);
                }
            } else {
                // The stream row is a bare placeholder; binding reads mStreamMedia and
                // mVideoPlayer instead.
                mFeedItems.add(index, new FeedItem("", FEED_ITEM_STREAM));
                notifyItemInserted(index);
            }
        } else {
            // Removing row 0 moves a birthday row, if present, up to index 0, which matches
            // getBirthdayItemPosition now returning 0.
            if (hasStreamItem) {
                mFeedItems.remove(index);
                notifyItemRemoved(index);
            }
        }

        rearrangeFeedItems();
    }

    public boolean hasStreamItem() {
        return mStreamMedia != null;
    }

    /**
     * A null user means no birthday row.
     */
    private boolean hasBirthdayItem() {
        return mUser != null ? mUser.isBirthday() : false;
    }

    /**
     * The birthday row sits right after the stream row: index 1 while streaming, else 0.
     */
    private int getBirthdayItemPosition() {
        int birthdayItemPosition = 0;

        if (hasStreamItem()) {
            birthdayItemPosition++;
        }

        return birthdayItemPosition;
    }

    /**
     * Returns -1 when the message list is empty, even if placeholder rows remain, and when no row
     * has the message type.
     */
    private int getFirstFeedMessageIndex() {
        if (mFeedMessages.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < mFeedItems.size(); i++) {
            if (mFeedItems.get(i).getType() == FEED_ITEM_MESSAGE) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Appends at the end without calling rearrangeFeedItems; with 10 rows and 5 new items, it
     * notifies 5 insertions starting at 10.
     */
    public void addAll(List<FeedItem> feedItems) {
        mFeedItems.addAll(feedItems);
        notifyItemRangeInserted(mFeedItems.size() - feedItems.size(), feedItems.size());
    }

    /**
     * Inserts right after the pinned rows, which puts the new items ahead of the message block, so
     * the block is moved back afterwards. Example: [S,M,A] plus [X,Y] gives [S,X,Y,M,A], then
     * [S,M,X,Y,A].
     */
    public void addAllToTop(List<FeedItem> feedItems) {
        int startIndex = getStartIndex();
        mFeedItems.addAll(startIndex, feedItems);
        notifyItemRangeInserted(startIndex, feedItems.size());
        rearrangeFeedItems();
    }

    /**
     * Skips the three placeholder types to return the first content row's id; returns null when no
     * content row exists.
     */
    public String getFirstId() {
        if (mFeedItems != null && !mFeedItems.isEmpty()) {
            for (FeedItem feedItem : mFeedItems) {
                if (feedItem.getType() != FEED_ITEM_BIRTHDAY
                        && feedItem.getType() != FEED_ITEM_MESSAGE
                        && feedItem.getType() != FEED_ITEM_STREAM) {
                    return feedItem.getId();
                }
            }
        }

        return null;
    }

    /**
     * Requires a non-empty list and returns the bottom row's id, whatever that row's type.
     */
    public String getLastId() {
        return mFeedItems.get(mFeedItems.size() - 1).getId();
    }

    /**
     * Scans every row for polls whose uuid matches, records the submission, copies the new
     * statistics into the existing objects and redraws only the answers through the payload. The
     * size guard skips the scan when only pinned rows exist.
     */
    public void setAnswers(String uuid, String submissionId, List<PollAnswerStatistics> answers) {
        if (mFeedItems != null && mFeedItems.size() > getStartIndex()) {
            for (int i = 0; i < mFeedItems.size(); i++) {
                // Uses the derived view type so that the cast to FeedItemPoll runs only on poll
                // rows.
                if (getItemViewType(i) == Globals.FEED_ITEM_POLL) {
                    FeedItemPoll poll = (FeedItemPoll) mFeedItems.get(i).getSourceConverted();
                    if (poll.getUuid().equals(uuid)) {
                        poll.setSubmission(submissionId);

                        // Update the answers
                        List<PollAnswerStatistics> currentAnswers =
                                poll.getStatistics().getAnswers();

                        updateAnswersList(currentAnswers, answers);
                        notifyItemChanged(i, PollAnswerPayload.UPDATE_ANSWER);
                    }
                }
            }
        }
    }

    /**
     * Pairs entries by index, so updateAnswers must list the same answers in the same order and be
     * at least as long as currentAnswers. Only the percentage, its label and the most-voted flag
     * are copied.
     */
    private void updateAnswersList(List<PollAnswerStatistics> currentAnswers,
            List<PollAnswerStatistics> updateAnswers) {
        for (int i = 0; i < currentAnswers.size(); i++) {
            PollAnswerStatistics currentOne = currentAnswers.get(i);
            PollAnswerStatistics updateOne = updateAnswers.get(i);

            currentOne.setPercentage(updateOne.getPercentage());
            currentOne.setPercentageLabel(updateOne.getPercentageLabel());
            currentOne.setMostVoted(updateOne.isMostVoted());
        }
    }

    /**
     * Checks run in a fixed order: the stream row by position, then birthday, message and poll by
     * stored type, then rows with no source become the empty type, then games, social posts and
     * raw types.
     */
    @Override
    public int getItemViewType(int position) {
        // A stream item is only present on the first element
        if (hasStreamItem() && position == getStreamingItemPosition()) {
            return FEED_ITEM_STREAM;
        }

        // Needs the birthday flag as well as the stored type, so a leftover birthday placeholder
        // falls through to the later checks.
        if (hasBirthdayItem() && getItem(position).getType() == FEED_ITEM_BIRTHDAY) {
            return FEED_ITEM_BIRTHDAY;
        }

        if (getItem(position).getType() == FEED_ITEM_MESSAGE) {
            return FEED_ITEM_MESSAGE;
        }

        if (getItem(position).getType() == Globals.FEED_ITEM_POLL) {
            return Globals.FEED_ITEM_POLL;
        }

        if (getItem(position) == null || getItem(position).getSource() == null) {
            return FEED_ITEM_DUMMY;
        }

        // A game is past when the kickoff parsed as yyyy-MM-dd HH:mm is at or before now and both
        // scores are non-empty; an earlier kickoff with a missing score still counts as future.
        if (getItem(position).getType() == Globals.FEED_ITEM_GAME) {
            Fixture fixture = (Fixture) getItem(position).getSourceConverted();
            long date = DateUtils.stringToDate(fixture.getDate(), "yyyy-MM-dd HH:mm").getTime();
            if (System.currentTimeMillis() >= date && !TextUtils.isEmpty(fixture.getHomeTeamScore())
                    && !TextUtils.isEmpty(fixture.getAwayTeamScore())) {
                return FEED_ITEM_GAME_PAST;
            } else {
                return FEED_ITEM_GAME_FUTURE;
            }
        } else {
            // Facebook, Twitter and Instagram posts without a medium share the no-image type; with
            // a medium they keep their own type.
            if (getItem(position).getType() == Globals.FEED_ITEM_FACEBOOK) {
                FeedItemCommonPost item = (FeedItemCommonPost) getItem(position)
                        .getSourceConverted();
                if (item.getMedium() == null) {
                    return FEED_ITEM_NO_IMAGE;
                } else {
                    return getItem(position).getType();
                }
            } else if (getItem(position).getType() == Globals.FEED_ITEM_TWITTER) {
                FeedItemCommonPost item = (FeedItemCommonPost) getItem(position)
                        .getSourceConverted();
                if (item.getMedium() != null) {
                    return getItem(position).getType();
                } else {
                    return FEED_ITEM_NO_IMAGE;
                }
            } else if (getItem(position).getType() == Globals.FEED_ITEM_INSTAGRAM) {
                FeedItemCommonPost item = (FeedItemCommonPost) getItem(position)
                        .getSourceConverted();
                if (item.getMedium() != null) {
                    return getItem(position).getType();
                } else {
                    return FEED_ITEM_NO_IMAGE;
                }
            } else {
                // Any other stored type is used unchanged as the view type.
                return getItem(position).getType();
            }
        }
    }

    /**
     * Stamps the current login flag on the item at every access, so holders and intents built from
     * it see the latest session state.
     */
    public FeedItem getItem(int position) {
        if (mFeedItems == null) {
            return null;
        }

        FeedItem feedItem = mFeedItems.get(position);

        feedItem.setHasUserSession(isLoggedIn);

        return feedItem;
    }

    /**
     * Most holders get the shared click listener; the empty and loading layouts get an EmptyHolder
     * without one.
     */
    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case Globals.FEED_ITEM_TWITTER:
            case Globals.FEED_ITEM_INSTAGRAM:
            case Globals.FEED_ITEM_FACEBOOK:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_social_network, parent, false);
                return new FeedItemSocialNetworkHolder(view,
                        this.itemClickListener);
            case Globals.FEED_ITEM_PHOTOS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_carousel, parent, false);
                return new FeedCarouselHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_VIDEOS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_video, parent, false);
                return new FeedItemImageHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_HIGHLIGHT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_highlight, parent, false);
                return new FeedItemHighlightHolder(view, this.itemClickListener);
            case FEED_ITEM_NO_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_no_image, parent, false);
                return new FeedItemNoImageHolder(view, this.itemClickListener);
            // Past and future games share one layout and differ only in their holder.
            case FEED_ITEM_GAME_PAST:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_match_info, parent, false);
                return new FeedItemPastGameHolder(view, this.itemClickListener);
            case FEED_ITEM_GAME_FUTURE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_match_info, parent, false);
                return new FeedItemFutureGameHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_PLAYER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_player, parent, false);
                return new FeedItemPlayerHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_ADVERTISEMENT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_advertisement, parent, false);
                return new FeedItemAdvertisementHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_MEMBERSHIP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_fees, parent, false);
                return new FeedItemFeesHolder(view, this.itemClickListener);
            case FEED_ITEM_DUMMY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_empty, parent, false);
                return new EmptyHolder(view);
            case LOADING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.common_loading_mini, parent, false);
                return new EmptyHolder(view);
            case FEED_ITEM_STREAM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_stream, parent, false);
                return new FeedItemStreamHolder(view, this.itemClickListener);
            // The birthday row reuses the video layout with its own holder.
            case FEED_ITEM_BIRTHDAY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_video, parent, false);
                return new FeedItemBirthdayHolder(view, this.itemClickListener);
            case FEED_ITEM_MESSAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_message, parent, false);
                return new FeedItemMessageHolder(view, this.itemClickListener);
            case Globals.FEED_ITEM_POLL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_poll, parent, false);
                return new FeedItemPollHolder(view, this.itemClickListener);
            // An unrecognised view type still gets a base holder on the empty layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_item_empty, parent, false);
                return new FeedHolder(view, this.itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(FeedHolder holder, int position) {
        if (holder instanceof FeedItemBirthdayHolder) {
            ((FeedItemBirthdayHolder) holder).bind(mUser);
        } else if (holder instanceof FeedItemMessageHolder) {
            // Message rows map to mFeedMessages by their offset from the first message row; with
            // the block at index 1, position 2 binds message 1.
            position -= getFirstFeedMessageIndex();
            ((FeedItemMessageHolder) holder).bind(mFeedMessages.get(position));
        } else if (holder instanceof FeedItemStreamHolder) {
            ((FeedItemStreamHolder) holder).bind(mStreamMedia, mVideoPlayer);
        } else {
            holder.bind(getItem(position));
        }
    }

    /**
     * A poll row with the answer payload rebinds only the poll and its session flag. Another
     * payload on a poll row leaves it as is, and every other case takes the super call, which
     * falls back to the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(FeedHolder holder, int position, List<Object> payloads) {
        final FeedItem feedItem = getItem(position);
        if (!payloads.isEmpty() && holder instanceof FeedItemPollHolder) {
            if (payloads.get(0) == PollAnswerPayload.UPDATE_ANSWER) {
                ((FeedItemPollHolder) holder).bind((FeedItemPoll) feedItem.getSourceConverted(),
                        feedItem.hasSession());
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mFeedItems.size();
    }

    /**
     * Shared by every holder that takes a listener; holders pass positions, so each lookup uses
     * the current row list.
     */
    private FeedHolder.FeedHolderClicks itemClickListener =
            new FeedHolder.FeedHolderClicks() {

                @Override
                public void onClick(int position, View v) {
                    // Clicks dispatch on the derived view type, so no-image posts open news
                    // details like image posts do.
                    int itemType = getItemViewType(position);

                    switch (itemType) {
                        case FEED_ITEM_NO_IMAGE:
                        case Globals.FEED_ITEM_TWITTER:
                        case Globals.FEED_ITEM_INSTAGRAM:
                        case Globals.FEED_ITEM_FACEBOOK:
                        case Globals.FEED_ITEM_HIGHLIGHT:
                            openNewsDetails(mCtx, position);
                            break;
                        case Globals.FEED_ITEM_PHOTOS:
                            openGallery(mCtx, position);
                            break;
                        case Globals.FEED_ITEM_VIDEOS:
                            // While casting, the clip plays on the receiver instead of opening the
                            // local video screen.
                            if (isChromecastConnected()) {
                                playItemToChromecast(
                                        (FeedItemCommonPost) getItem(position).getSourceConverted());
                            } else {
                                openGalleryVideo(mCtx, position);
                            }
                            break;
                        case FEED_ITEM_GAME_PAST:
                        case FEED_ITEM_GAME_FUTURE:
                            Fixture fixture = (Fixture) getItem(position).getSourceConverted();
                            openGameArea(mCtx, v, fixture);
                            break;
                        case Globals.FEED_ITEM_ADVERTISEMENT:
                            // getUrl returns null for an empty link, so the tap does nothing.
                            String url = getUrl(position);

                            if (url == null) {
                                return;
                            }

                            if (TPNetworkUtils.checkInternetConnectionToast(mCtx, false, "")) {
                                CustomTabsUtils.launchUrl(mCtx, url);
                            } else {
                                Utils.showSnackbar(v,
                                        mCtx.getString(R.string.error_network_title));
                            }
                            break;
                        case Globals.FEED_ITEM_MEMBERSHIP:
                            openMembership(mCtx, v, position);
                            break;
                        case 11:
                            openStore(mCtx);
                            break;
                        case FEED_ITEM_STREAM:
                            if (isChromecastConnected()) {
                                playStreamItemToChromecast();
                            } else {
                                openStream(mCtx);
                            }
                            // The analytics label is the stream's event id, or -1 when there is no
                            // stream or the id is empty.
                            GAnalytics.sendEvent("Feed", "Item Click", "Streaming",
                                    mStreamMedia != null && !TextUtils.isEmpty(mStreamMedia.getEventId()) ?
                                            mStreamMedia.getEventId()
                                            : "-1");
                            break;
                        case FEED_ITEM_BIRTHDAY:
                            openBirthdayGalleryVideo(mCtx);
                            break;
                        // Message rows send the user to this app's store listing.
                        case FEED_ITEM_MESSAGE:
                            openPlayStore(mCtx);
                            break;
                    }
                }

                @Override
                public void onLikeClicked(String contentId) {
                    mOnItemClickListener.saveLike(contentId);
                }

                @Override
                public void onLoginPageOpened() {
                    openLoginPage(mCtx);
                }

                @Override
                public void onPollAnswerClicked(String pollId, String submissionId) {
                    mOnItemClickListener.submitAnswer(pollId, submissionId);
                }

                // Opens the full gallery with the same extras as openGallery, plus the list
                // position the carousel had reached.
                @Override
                public void galleryOverscroll(String bundleId, String bundleTitle,
                        int listInitialPos) {
                    Intent intent = new Intent(mCtx, GalleryActivity.class);
                    intent.putExtra("gallery:bundle_id", bundleId);
                    intent.putExtra("gallery:bundle_title", bundleTitle);
                    intent.putExtra("gallery:bundle_list_initial_pos", listInitialPos);
                    mCtx.startActivity(intent);
                }
            };

    /**
     * The whole item and its post id travel as intent extras, so FeedItem has to be storable in an
     * Intent.
     */
    private void openNewsDetails(Context ctx, int position) {
        Intent intent = new Intent(ctx, NewsDetailsActivity.class);
        intent.putExtra("bundle_feed_item", getItem(position));
        intent.putExtra("bundle_content_id",
                ((FeedItemCommonPost) getItem(position).getSourceConverted()).getId());
        ctx.startActivity(intent);
    }

    /**
     * Picks the cast-aware gallery while a cast session is connected or connecting.
     */
    private void openGallery(Context ctx, int position) {
        Class cls = isChromecastConnected() ? CastGalleryActivity.class
                : GalleryActivity.class;

        Intent intent = new Intent(ctx, cls);
        intent.putExtra("gallery:bundle_id",
                ((FeedItemCommonPost) getItem(position).getSourceConverted()).getId());
        intent.putExtra("gallery:bundle_title",
                ((FeedItemCommonPost) getItem(position).getSourceConverted()).getTitle());
        ctx.startActivity(intent);
    }

    /**
     * Started for a result from MainActivity under Globals.FEED_ITEM_VIDEO_REQUEST_CODE, so ctx
     * has to be that activity.
     */
    private void openGalleryVideo(Context ctx, int position) {
        Intent intent = new Intent(ctx, GalleryVideoActivity.class);
        intent.putExtra("bundle_gallery_media",
                ((FeedItemCommonPost) getItem(position).getSourceConverted()).getMedium());
        intent.putExtra("bundle_gallery_title",
                ((FeedItemCommonPost) getItem(position).getSourceConverted()).getTitleToDisplay());
        ((MainActivity) ctx).startActivityForResult(intent, Globals.FEED_ITEM_VIDEO_REQUEST_CODE);
    }

    /**
     * Plays a fixed video URL from Globals, not any row data.
     */
    private void openBirthdayGalleryVideo(Context ctx) {
        Intent intent = new Intent(ctx, GalleryVideoActivity.class);
        intent.putExtra("bundle_gallery_media", new Media(Globals.BIRTHDAY_VIDEO_URL));
        intent.putExtra("bundle_gallery_title", ctx.getString(R.string.feed_item_birthday_title));
        ctx.startActivity(intent);
    }

    private void openPlayStore(Context ctx) {
        ctx.startActivity(Utils.getPlayStoreIntent(ctx.getPackageName()));
    }

    private void openStream(Context ctx) {
        Intent intent = new Intent(ctx, StreamingActivity.class);
        intent.putExtra("bundle:stream_media", mStreamMedia);
        ctx.startActivity(intent);
    }

    /**
     * On API 21 and later the two team logos become shared elements named home_team_logo and
     * away_team_logo, which the game screen's views must match for the transition; older versions
     * use a fade.
     */
    private void openGameArea(Context ctx, View v, Fixture fixture) {
        MainActivity activity = (MainActivity) ctx;
        Intent intent = new Intent(ctx, GameAreaActivity.class);
        intent.putExtra("game_area_activity:fixture", fixture);
        if (Build.VERSION.SDK_INT >= 21) {
            Pair<View, String> p1 = Pair.create(v.findViewById(R.id.home_team_logo),
                    "home_team_logo");
            Pair<View, String> p2 = Pair.create(v.findViewById(R.id.away_team_logo),
                    "away_team_logo");
            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(activity, p1, p2);
            ctx.startActivity(intent, options.toBundle());
        } else {
            ctx.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * An empty link does nothing, being offline shows a snackbar, and otherwise the link opens in
     * the in-app web view with an empty title.
     */
    private void openMembership(Context ctx, View v, int position) {
        String link = ((FeedItemFees) getItem(position).getSourceConverted()).getLink();
        if (TextUtils.isEmpty(link)) {
            return;
        }

        boolean hasInternet =
                TPNetworkUtils.checkInternetConnectionToast(ctx, false, "");
        if (!hasInternet) {
            Utils.showSnackbar(v, ctx.getString(R.string.error_network_title));
        } else {
            Intent intent = new Intent(ctx, CommonWebView.class);
            intent.putExtra("common_web_view:url", link);
            intent.putExtra("common_web_view:title", "");
            ctx.startActivity(intent);
        }
    }

    private void openStore(Context ctx) {
        Intent intent = new Intent(ctx, StorePopUpActivity.class);
        ctx.startActivity(intent);
    }

    private String getUrl(int position) {
        String url = ((FeedItemAdvertisement) getItem(position).getSourceConverted()).getLink();

        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            if (!url.contains("https") && !url.contains("http")) {
                url = "http://" + url;
            }
        }

        return url;
    }

    /**
     * Started for a result under FEED_START_SESSION_REQUEST_CODE, so ctx has to be a MainActivity.
     */
    private void openLoginPage(Context ctx) {
        Intent intent = new Intent(ctx, SingleSignOnActivity.class);
        ((MainActivity) ctx).startActivityForResult(intent, FEED_START_SESSION_REQUEST_CODE);
    }

    /**
     * A connecting session already counts, so taps made during connection go to the receiver.
     */
    private boolean isChromecastConnected() {
        return mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting());
    }

    /**
     * Builds a queue from the post's title, image, date and video URL as MP4 and starts playback
     * at queue index 0.
     */
    private void playItemToChromecast(FeedItemCommonPost item) {
        MediaQueueItem[] mediaQueueItems = ChromeCastUtils.buildMediaQueueItems(MediaMetadata.MEDIA_TYPE_MOVIE,
                "video/mp4",
                item.getTitle(),
                item.getMedium().getImage(),
                item.getDate(),
                item.getMedium().getUrl(),
                false);

        ChromeCastUtils.playItems(mCastManager, mediaQueueItems, 0);
    }

    /**
     * Works like playItemToChromecast but takes the stream's localized title and start date, uses
     * the HLS MIME type and sets the final flag to true.
     */
    private void playStreamItemToChromecast() {
        MediaQueueItem[] mediaQueueItems = ChromeCastUtils.buildMediaQueueItems(MediaMetadata.MEDIA_TYPE_MOVIE,
                "application/vnd.apple.mpegurl",
                mStreamMedia.getTitle().getLocalizedValue(),
                mStreamMedia.getMedia().getImage(),
                mStreamMedia.getStartDate(),
                mStreamMedia.getMedia().getUrl(),
                true);

        ChromeCastUtils.playItems(mCastManager, mediaQueueItems, 0);
    }

    /**
     * Fixed target index for the message block, right after a stream row at 0; with no stream row
     * the block still goes to 1, behind the first content row.
     */
    private int getFeedMessagesItemPosition() {
        return 1;
    }

    /**
     * The stream row always occupies index 0.
     */
    private int getStreamingItemPosition() {
        return 0;
    }
}
