// Stand-in for the Firebase Realtime Database reference: a path of the in-memory tree that can
// be ordered, walked down and written (a write calls the listeners whose data it changed).
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public Query orderByChild(String child) {
        return new Query(mDatabase, mPath, child);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mPath + "/" + path);
    }

    /** Stores value (a map, list, model or plain value, turned to JSON by Gson); null removes the node. */
    public void setValue(Object value) {
        mDatabase.write(mPath, value);
    }
}
