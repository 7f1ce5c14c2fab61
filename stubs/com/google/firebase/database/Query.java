// Stand-in for the Firebase Realtime Database's Query (not served here): the children of one path,
// ordered by key or by one child's value, maybe only the last n; it tells its listeners what changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final int limit;
    private final List<ChildEventListener> childListeners = new ArrayList<>();
    private final List<ValueEventListener> valueListeners = new ArrayList<>();
    // The children that the listeners were last told of, in order
    private Map<String, Object> shown = new LinkedHashMap<>();

    Query(FirebaseDatabase database, String path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * Replaces any earlier ordering, whereas the real Query throws on a second orderBy call.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child, limit);
    }

    /**
     * A limit of zero or less means no limit here, whereas the real limitToLast throws for it.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, limit);
    }

    /**
     * Replays the current children synchronously inside this call, whereas the real Query delivers
     * events later on the main thread.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen();
        childListeners.add(listener);
        String previous = null;
        for (String key : shown.keySet()) {
            listener.onChildAdded(new DataSnapshot(key, shown.get(key)), previous);
            previous = key;
        }
        return listener;
    }

    /**
     * Calls onDataChange before returning, unlike the real Query, which delivers it
     * asynchronously.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen();
        valueListeners.add(listener);
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        childListeners.remove(listener);
        stopIfUnheard();
    }

    public void removeEventListener(ValueEventListener listener) {
        valueListeners.remove(listener);
        stopIfUnheard();
    }

    private void listen() {
        if (!database.listening.contains(this)) {
            shown = current();
            database.listening.add(this);
        }
    }

    private void stopIfUnheard() {
        if (childListeners.isEmpty() && valueListeners.isEmpty()) {
            database.listening.remove(this);
        }
    }

    private Map<String, Object> current() {
        List<DataSnapshot> children = database.children(path);
        if (orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int order = ((Comparable<Object>) a.child(orderBy)).compareTo(b.child(orderBy));
                    return order != 0 ? order : a.getKey().compareTo(b.getKey());
                }
            });
        }
        Map<String, Object> current = new LinkedHashMap<>();
        for (DataSnapshot child : children.subList(limit > 0 ? Math.max(0, children.size() - limit) : 0, children.size())) {
            current.put(child.getKey(), child.value);
        }
        return current;
    }

    // This location's value: its children as the listeners were last told of them
    private DataSnapshot snapshot() {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), shown);
    }

    void refresh() {
        Map<String, Object> now = current();
        for (String key : shown.keySet()) {
            if (!now.containsKey(key)) {
                for (ChildEventListener listener : childListeners) {
                    listener.onChildRemoved(new DataSnapshot(key, shown.get(key)));
                }
            }
        }
        String previous = null;
        for (String key : now.keySet()) {
            for (ChildEventListener listener : childListeners) {
                if (!shown.containsKey(key)) {
                    listener.onChildAdded(new DataSnapshot(key, now.get(key)), previous);
                } else if (shown.get(key) != now.get(key)) {
                    listener.onChildChanged(new DataSnapshot(key, now.get(key)), previous);
                }
            }
            previous = key;
        }
        shown = now;
        for (ValueEventListener listener : valueListeners) {
            listener.onDataChange(snapshot());
        }
    }
}
