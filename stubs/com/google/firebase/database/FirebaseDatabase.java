// Stand-in for the Firebase Realtime Database client: one in-memory JSON tree, loaded once from
// the file named by system property "firebase.database.file" (default
// stubs/api/firebase-database.json; a missing file is an empty tree; as in data.json, a string
// "~/x" becomes x on the API stand-in at "api.base.url"). Listeners are called on the main looper
// with the stored data, and again after each write that changes what they watch.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private JsonObject mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private JsonObject root() {
        if (mRoot == null) {
            File file = new File(System.getProperty("firebase.database.file", "stubs/api/firebase-database.json"));
            mRoot = new JsonObject();
            if (file.isFile()) {
                try {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    mRoot = JsonParser.parseString(text.replace("\"~/", "\"" + System.getProperty("api.base.url"))).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return mRoot;
    }

    private static String[] keys(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** A copy of the node at path, JsonNull when there is none. */
    synchronized JsonElement read(String path) {
        JsonElement node = root();
        for (String key : keys(path)) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            if (node == null) {
                return JsonNull.INSTANCE;
            }
        }
        return node.deepCopy();
    }

    synchronized void write(String path, Object value) {
        JsonElement element = new Gson().toJsonTree(value);
        // No key is checked here, while Firebase throws for keys holding . # $ [ or ].
        String[] keys = keys(path);
        if (keys.length == 0) {
            mRoot = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } else {
            JsonObject parent = root();
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement next = parent.get(keys[i]);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    parent.add(keys[i], next);
                }
                parent = next.getAsJsonObject();
            }
            if (element.isJsonNull()) {
                // Parents emptied by a removal stay as {} and an empty map is stored as {};
                // Firebase keeps no empty nodes, so there both read as null.
                parent.remove(keys[keys.length - 1]);
            } else {
                parent.add(keys[keys.length - 1], element);
            }
        }
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            dispatch(registration);
        }
    }

    synchronized void addListener(Query query, Object listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        mRegistrations.add(registration);
        dispatch(registration);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.listener == listener && registration.query.mPath.equals(query.mPath)
                    && Objects.equals(registration.query.mOrderBy, query.mOrderBy)) {
                registration.active = false;
                mRegistrations.remove(registration);
            }
        }
    }

    /** Works out what changed since the registration last saw its node and posts the calls. */
    private void dispatch(final Registration registration) {
        final JsonElement before = registration.last;
        final JsonElement now = read(registration.query.mPath);
        registration.last = now;
        if (registration.listener instanceof ValueEventListener) {
            if (before != null && (registration.single || before.equals(now))) {
                return;
            }
            final DataSnapshot snapshot = new DataSnapshot(null, now, registration.query.mOrderBy);
            post(registration, () -> ((ValueEventListener) registration.listener).onDataChange(snapshot));
            return;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, DataSnapshot> old = children(registration.query, before);
        Map<String, DataSnapshot> current = children(registration.query, now);
        for (final DataSnapshot removed : old.values()) {
            if (!current.containsKey(removed.mKey)) {
                post(registration, () -> listener.onChildRemoved(removed));
            }
        }
        // onChildMoved is never called here, though Firebase calls it when a change shifts a
        // child's place in an ordered query.
        String previous = null;
        for (final DataSnapshot child : current.values()) {
            final String previousKey = previous;
            DataSnapshot was = old.get(child.mKey);
            if (was == null) {
                post(registration, () -> listener.onChildAdded(child, previousKey));
            } else if (!was.mValue.equals(child.mValue)) {
                post(registration, () -> listener.onChildChanged(child, previousKey));
            }
            previous = child.mKey;
        }
    }

    private static Map<String, DataSnapshot> children(Query query, JsonElement node) {
        Map<String, DataSnapshot> children = new LinkedHashMap<>();
        if (node != null) {
            for (DataSnapshot child : new DataSnapshot(null, node, query.mOrderBy).getChildren()) {
                children.put(child.mKey, child);
            }
        }
        return children;
    }

    private void post(final Registration registration, final Runnable call) {
        mMainHandler.post(() -> {
            if (registration.active) {
                if (registration.single) {
                    synchronized (this) {
                        mRegistrations.remove(registration);
                    }
                }
                call.run();
            }
        });
    }

    private static class Registration {
        final Query query;
        final Object listener;
        final boolean single;
        JsonElement last;
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
