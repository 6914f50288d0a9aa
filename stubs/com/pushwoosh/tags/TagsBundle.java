// Stand-in for Pushwoosh's tag set: named values, built with TagsBundle.Builder.
package com.pushwoosh.tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsBundle {

    private final Map<String, Object> mTags;

    private TagsBundle(Map<String, Object> tags) {
        mTags = Collections.unmodifiableMap(tags);
    }

    public Map<String, Object> getMap() {
        return mTags;
    }

    public static class Builder {

        private final Map<String, Object> mTags = new HashMap<>();

        /**
         * Only list tags here; Pushwoosh's builder also takes int, string and boolean ones.
         */
        public Builder putList(String key, List<String> values) {
            mTags.put(key, new ArrayList<>(values));
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(new HashMap<>(mTags));
        }
    }
}
