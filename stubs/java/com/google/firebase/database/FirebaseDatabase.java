// Stand-in for Firebase Realtime Database: an in-memory tree in the app's process, keyed by path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One tree for the whole process. The app and the stand-in ride service (the driver's side) read
 * and write it through the same references. A value listener gets the current value when it is
 * added and every change after it; callbacks run on the main looper, as Firebase delivers them.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    private static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    synchronized void write(String path, Object value) {
        // Whole numbers are kept as Long, as Firebase stores them.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        }
        if (Objects.equals(values.get(path), value)) {
            return;
        }
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            for (ValueEventListener l : new ArrayList<>(list)) {
                deliver(path, l, value);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(listener);
        deliver(path, listener, values.get(path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    private synchronized boolean isListening(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        return list != null && list.contains(listener);
    }

    private void deliver(String path, ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            // A listener removed before its turn on the main looper hears nothing more.
            if (isListening(path, listener)) {
                listener.onDataChange(snapshot);
            }
        });
    }
}
