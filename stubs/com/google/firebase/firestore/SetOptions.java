// Replacement for Firestore's SetOptions (see FirebaseFirestore.java): merge() makes set() merge
// the given fields into the document instead of replacing it.
package com.google.firebase.firestore;

public class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
