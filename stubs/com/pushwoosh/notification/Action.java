// Stand-in for a Pushwoosh notification action button, read from one entry of the push's
// actions JSON array ("title" and "url").
package com.pushwoosh.notification;

import org.json.JSONObject;

public class Action {

    private final String mTitle;
    private final String mUrl;

    public Action(JSONObject object) {
        mTitle = object.optString("title");
        mUrl = object.optString("url");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
