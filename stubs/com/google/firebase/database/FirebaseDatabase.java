// Stands in for the Firebase Realtime Database client (com.google.firebase.database, not served
// on Maven Central): the database is an in-memory tree of the app's process, its listeners fire
// on the main looper. A new Application (a new process) starts with an empty tree.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static WeakReference<Object> process = new WeakReference<>(null);

    /** Children sort as the real database orders keys: 32-bit integers first, by value, then strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /** The root node: a TreeMap of children (String, Long, Double, Boolean or TreeMap); never empty maps. */
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || process.get() != app) {
            instance = new FirebaseDatabase();
            process = new WeakReference<>(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    static final class Registration {
        final String[] path;
        final ValueEventListener listener;
        final boolean single;
        boolean removed;

        Registration(String[] path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }

    synchronized void addListener(String[] path, ValueEventListener listener, boolean single) {
        Registration r = new Registration(path, listener, single);
        registrations.add(r);
        raise(r, copy(valueAt(path)));
    }

    /** Removes one registration made by addValueEventListener at exactly this path. */
    synchronized void removeListener(String[] path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (!r.single && r.listener == listener && Arrays.equals(r.path, path)) {
                r.removed = true;
                registrations.remove(i);
                return;
            }
        }
    }

    /** Writes value (null removes) at path and raises a value event for every listener whose data changed. */
    synchronized void write(String[] path, Object value) {
        Object node = toNode(value);
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) before.add(copy(valueAt(r.path)));

        if (path.length == 0) {
            root = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        } else {
            put(root, path, 0, node);
        }

        List<Registration> current = new ArrayList<>(registrations);
        for (int i = 0; i < current.size(); i++) {
            Object after = valueAt(current.get(i).path);
            if (!Objects.equals(before.get(i), after)) raise(current.get(i), copy(after));
        }
    }

    private void raise(final Registration r, final Object value) {
        final DataSnapshot snapshot = new DataSnapshot(r.path.length == 0 ? null : r.path[r.path.length - 1], value);
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (r.removed) return;
                    if (r.single) {
                        r.removed = true;
                        registrations.remove(r);
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    /** Sets node under map at path[from..]; removes the child when node is null and drops maps left empty. */
    private static void put(TreeMap<String, Object> map, String[] path, int from, Object node) {
        String key = path[from];
        if (from == path.length - 1) {
            if (node == null) map.remove(key);
            else map.put(key, node);
            return;
        }
        Object child = map.get(key);
        if (!(child instanceof TreeMap)) {
            if (node == null) return;
            child = new TreeMap<String, Object>(KEY_ORDER);
            map.put(key, child);
        }
        TreeMap<String, Object> sub = (TreeMap<String, Object>) child;
        put(sub, path, from + 1, node);
        if (sub.isEmpty()) map.remove(key);
    }

    private Object valueAt(String[] path) {
        Object node = root.isEmpty() ? null : root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<String, Object>) node).get(key);
        }
        return node;
    }

    /** Turns a written value into a node: maps become sorted trees (empty ones vanish), numbers Long or Double. */
    private static Object toNode(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                DatabaseReference.checkKey(key);
                Object child = toNode(e.getValue());
                if (child != null) tree.put(key, child);
            }
            return tree.isEmpty() ? null : tree;
        }
        throw new DatabaseException("Failed to write a value of type " + value.getClass().getName()
                + ": use String, Number, Boolean or Map");
    }

    /** A deep copy that later writes leave as it is, for snapshots and for comparing. */
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && key.startsWith("0"))) return null;
        if (key.startsWith("-") && (key.length() == 1 || key.charAt(1) == '0')) return null;
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
