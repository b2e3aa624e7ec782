// Stand-in for Firebase Realtime Database's DataSnapshot: the value at one path at one moment.
package com.google.firebase.database;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    /** The value as the given type (null when the path holds nothing); numbers are converted. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Class<?> type = valueType == int.class ? Integer.class : valueType == long.class ? Long.class
                : valueType == double.class ? Double.class : valueType == boolean.class ? Boolean.class : valueType;
        Object v = value;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class) {
                v = n.intValue();
            } else if (type == Long.class) {
                v = n.longValue();
            } else if (type == Double.class) {
                v = n.doubleValue();
            }
        }
        if (!type.isInstance(v)) {
            throw new DatabaseError("Failed to convert value of type " + v.getClass().getName()
                    + " at " + path + " to " + valueType.getName()).toException();
        }
        return (T) v;
    }
}
