package pt.android.fcporto.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Remembers, per user, which feed items were liked and which answer was given to each poll.
 */
public class FeedItemSharedPreferencesManager {

    private static final String PREFERENCES_NAME = "feed_items_";
    private static final String KEY_LIKE = "like:";
    private static final String KEY_POLL_VOTE = "poll_vote:";

    private static FeedItemSharedPreferencesManager sInstance;

    private final Context mAppContext;
    private final String mUserId;
    private final SharedPreferences mPreferences;

    private FeedItemSharedPreferencesManager(Context appContext, String userId) {
        mAppContext = appContext;
        mUserId = userId;
        // One preferences file per user: user 42 gets "feed_items_42", so another account on the
        // device does not see these values.
        mPreferences = appContext.getSharedPreferences(PREFERENCES_NAME + userId, Context.MODE_PRIVATE);
    }

    /**
     * The manager of the given user; a new one is made when the user (or the application) changes.
     */
    public static synchronized FeedItemSharedPreferencesManager getInstance(Context context, String userId) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity. A null user id matches only null. Synchronized so two
        // threads cannot create two managers.
        if (sInstance == null || sInstance.mAppContext != appContext
                || !TextUtils.equals(sInstance.mUserId, userId)) {
            sInstance = new FeedItemSharedPreferencesManager(appContext, userId);
        }
        return sInstance;
    }

    public boolean isItemLiked(String itemId) {
        // This class can set a like but never clear one.
        return mPreferences.getBoolean(KEY_LIKE + itemId, false);
    }

    public void saveLike(String itemId) {
        // apply() writes to disk later, but reads see the new value at once.
        mPreferences.edit().putBoolean(KEY_LIKE + itemId, true).apply();
    }

    /**
     * The answer id given to the poll, or null if the user has not voted.
     */
    public String getPollVote(String pollId) {
        return mPreferences.getString(KEY_POLL_VOTE + pollId, null);
    }

    public void savePollVote(String pollId, String answerId) {
        mPreferences.edit().putString(KEY_POLL_VOTE + pollId, answerId).apply();
    }
}
