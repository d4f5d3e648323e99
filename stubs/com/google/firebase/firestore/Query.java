// Replacement for Firestore's Query (see FirebaseFirestore.java): the documents directly in one
// collection, by document id, then filtered by equal fields and ordered by fields (ascending;
// documents without an ordered field are left out).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore store;
    final String path;
    private final List<Object[]> equalities = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();

    Query(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(store, path);
        query.equalities.addAll(equalities);
        query.orders.addAll(orders);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalities.add(new Object[]{field, value});
        return query;
    }

    public Query orderBy(String field) {
        Query query = copy();
        query.orders.add(field);
        return query;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(this, listener);
        synchronized (store) {
            store.watches.add(watch);
        }
        watch.fire();
        return () -> {
            synchronized (store) {
                store.watches.remove(watch);
            }
            watch.removed = true;
        };
    }

    QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, Map<String, Object>> doc : store.documents.entrySet()) {
                String key = doc.getKey();
                if (!key.startsWith(path + "/") || key.indexOf('/', path.length() + 1) >= 0) continue;
                if (matches(doc.getValue())) {
                    result.add(new QueryDocumentSnapshot(key.substring(path.length() + 1), doc.getValue()));
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String field = orders.get(i);
            result.sort((a, b) -> compare(a.data.get(field), b.data.get(field)));
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] equality : equalities) {
            Object value = data.get((String) equality[0]);
            if (value instanceof Number && equality[1] instanceof Number) {
                if (compare(value, equality[1]) != 0) return false;
            } else if (!Objects.equals(value, equality[1])) {
                return false;
            }
        }
        for (String field : orders) {
            if (data.get(field) == null) return false;
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean whole = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return whole ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        // Values of different kinds throw here, where Firestore orders them by type.
        return ((Comparable) a).compareTo(b);
    }

    static class Watch {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            QuerySnapshot snapshot = query.snapshot();
            FirebaseFirestore.onMainThread(() -> {
                // Error is always null here; Firestore passes one when a listen fails.
                if (!removed) listener.onEvent(snapshot, null);
            });
        }
    }
}
