// Stand-in for the Firebase Realtime Database's DataSnapshot (not served here): a key and its value.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Only casts the stored object, whereas Firebase builds a new instance from the stored data.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }

    // A child of the value: the bean property of that name
    Object child(String name) {
        try {
            return value.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0))
                    + name.substring(1)).invoke(value);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
