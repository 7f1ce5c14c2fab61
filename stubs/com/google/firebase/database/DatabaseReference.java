// Stand-in for the Firebase Realtime Database's DatabaseReference (not served here): one path
// of the in-memory database, where values are stored and new children pushed.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /**
     * Returns nothing, unlike Firebase, whose setValue returns a Task.
     */
    public void setValue(Object value) {
        database.setValue(path, value);
    }
}
