// Stand-in for Google App Indexing's indexed entity. Nothing is indexed here, so the builder
// keeps none of the schema.org properties it is given.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder put(String key, String value) {
            return this;
        }

        public Builder put(String key, Thing value) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
