// Stand-in for the Firebase Realtime Database (not served here): a small in-memory database
// server in the process. It keeps every value under its path and tells the listening queries.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final TreeMap<String, Object> values = new TreeMap<>();
    final List<Query> listening = new ArrayList<>();
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Keys are "-" plus 16 hex digits of a strictly rising time, unlike Firebase push IDs, which
     * add random characters.
     */
    String pushKey() {
        lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
        return String.format("-%016x", lastPushTime);
    }

    void setValue(String path, Object value) {
        values.put(path, value);
        String parent = path.substring(0, path.lastIndexOf('/'));
        for (Query query : new ArrayList<>(listening)) {
            if (parent.equals(query.path)) {
                query.refresh();
            }
        }
    }

    List<DataSnapshot> children(String path) {
        List<DataSnapshot> children = new ArrayList<>();
        String prefix = path + "/";
        for (String key : values.subMap(prefix, path + "0").keySet()) {
            if (key.indexOf('/', prefix.length()) < 0) {
                children.add(new DataSnapshot(key.substring(prefix.length()), values.get(key)));
            }
        }
        return children;
    }
}
