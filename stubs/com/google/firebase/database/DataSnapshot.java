// Stands in for the Firebase Realtime Database client's DataSnapshot (com.google.firebase.database):
// an unchanging copy of the data at one location of the in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    /** null, a String, Long, Double, Boolean, or a TreeMap of children in key order. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The last segment of the location; null at the root. */
    public String getKey() {
        return key;
    }

    /** null when nothing is there; a node with children as a new HashMap<String, Object> (nested). */
    public Object getValue() {
        return plain(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + plain(node) + " }";
    }
}
