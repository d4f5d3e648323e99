// Replacement for Firestore's settings (see FirebaseFirestore.java): held, with nothing to tune.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    /**
     * Stored but never read here, unlike Firestore, where it returned Timestamp rather than Date
     * values.
     */
    private final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(boolean timestampsInSnapshotsEnabled) {
        this.timestampsInSnapshotsEnabled = timestampsInSnapshotsEnabled;
    }

    public static class Builder {
        private boolean timestampsInSnapshotsEnabled;

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(timestampsInSnapshotsEnabled);
        }
    }
}
