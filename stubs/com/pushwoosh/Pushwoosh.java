// Stand-in for the Pushwoosh push service client (an outside service): it keeps the user id and
// tags it is given and registers with nothing.
package com.pushwoosh;

import com.pushwoosh.tags.TagsBundle;

public class Pushwoosh {

    private static Pushwoosh sInstance;

    private String mUserId;
    private TagsBundle mTags;

    public static synchronized Pushwoosh getInstance() {
        if (sInstance == null) {
            sInstance = new Pushwoosh();
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setTags(TagsBundle tags) {
        mTags = tags;
    }

    public TagsBundle getTags() {
        return mTags;
    }

    /** No push service here: nothing to register with. */
    public void registerForPushNotifications() {
    }
}
