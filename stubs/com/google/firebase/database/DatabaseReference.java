// Stands in for the Firebase Realtime Database client's DatabaseReference
// (com.google.firebase.database): a location in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A location below this one. The path may hold several segments split by "/"; empty segments
     * are skipped, so child("") is this same location.
     */
    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> segments = new ArrayList<>();
        for (String p : path) segments.add(p);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            checkKey(segment);
            segments.add(segment);
        }
        return new DatabaseReference(database, segments.toArray(new String[0]));
    }

    /** Replaces the data here with a String, Number, Boolean or Map (nested); null or an empty map removes it. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }

    /** onDataChange runs on the main looper now with the current data, then after each change here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** onDataChange runs once, on the main looper, with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Takes off a listener added with addValueEventListener at this very location (not a parent's). */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid key or path segment: " + key
                    + ". Keys must be non-empty and must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

}
