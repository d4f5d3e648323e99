// Replacement for Firestore's FirebaseFirestoreException (see FirebaseFirestore.java).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
