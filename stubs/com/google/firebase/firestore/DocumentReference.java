// Replacement for Firestore's DocumentReference (see FirebaseFirestore.java): set() replaces the
// document, set(.., SetOptions.merge()) merges the fields in, nested maps included.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (store) {
            data = store.documents.get(path);
        }
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), data));
    }

    public Task<Void> set(Map<String, ?> data) {
        // Values are kept as given, so an Integer reads back as an Integer, where Firestore gives
        // back a Long.
        store.write(path, merge(new HashMap<>(), data));
        return Tasks.forResult(null);
    }

    /**
     * The options are not read: every call merges.
     */
    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        synchronized (store) {
            Map<String, Object> old = store.documents.get(path);
            store.write(path, merge(old == null ? new HashMap<>() : merge(new HashMap<>(), old), data));
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> into, Map<String, ?> data) {
        for (Map.Entry<String, ?> field : data.entrySet()) {
            Object value = field.getValue();
            if (value instanceof Map) {
                Object old = into.get(field.getKey());
                value = merge(old instanceof Map ? (Map<String, Object>) old : new HashMap<>(), (Map<String, ?>) value);
            }
            into.put(field.getKey(), value);
        }
        return into;
    }
}
