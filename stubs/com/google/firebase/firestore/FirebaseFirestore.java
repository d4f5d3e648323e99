// Replacement for Cloud Firestore (com.google.firebase:firebase-firestore, not served here): an
// in-memory document store for the process. Documents live under their full paths
// ("exams/r1/questions/0_1"); snapshot listeners are told about every write to their collection.
// Results and listeners are delivered on the main thread, as Firestore's are.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    final List<Query.Watch> watches = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Settings are taken at any time here, whereas Firestore throws once the instance has been
        // used.
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized void write(String path, Map<String, Object> data) {
        documents.put(path, data);
        String parent = path.substring(0, path.lastIndexOf('/'));
        for (Query.Watch watch : new ArrayList<>(watches)) {
            // This fires on any write to the collection, even one that leaves the query's result
            // unchanged, where Firestore stays quiet.
            if (watch.query.path.equals(parent)) watch.fire();
        }
    }
}
