// Stand-in for Google App Indexing's user action (a schema.org action on a Thing). Nothing is
// indexed here, so the builder keeps nothing.
package com.google.android.gms.appindexing;

public class Action {

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
