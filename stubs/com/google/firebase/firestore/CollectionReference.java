// Replacement for Firestore's CollectionReference (see FirebaseFirestore.java).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path);
    }

    public DocumentReference document(String id) {
        // An id with slashes is not checked here, unlike Firestore, which rejects it when the
        // segment count makes no document path.
        if (id.isEmpty()) throw new IllegalArgumentException("Invalid document reference: " + path + "/");
        return new DocumentReference(store, path + "/" + id);
    }
}
