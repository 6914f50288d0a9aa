// Stand-in for the Firebase Realtime Database query: a path of the in-memory tree, optionally
// ordered by one child's value. Listeners are matched by path, ordering and listener on removal.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase mDatabase;
    final String mPath;
    final String mOrderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
    }

    /**
     * Both add methods return void here, while Firebase hands back the listener it was given.
     */
    public void addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(this, listener, true);
    }

    /** onChildAdded fires for every existing child, then added/changed/removed on later writes. */
    public void addChildEventListener(ChildEventListener listener) {
        mDatabase.addListener(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(this, listener);
    }
}
