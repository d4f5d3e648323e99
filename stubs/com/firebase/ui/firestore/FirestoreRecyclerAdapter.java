// Replacement for FirebaseUI Firestore's FirestoreRecyclerAdapter (not served here): between
// startListening() and stopListening() it follows the query's snapshots and binds each document
// as a model of the options' class.
package com.firebase.ui.firestore;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private final List<T> models = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (registration != null) return;
        // The error argument is ignored and every snapshot rebuilds the list with
        // notifyDataSetChanged; FirebaseUI reports errors to onError and notifies per-item
        // changes.
        registration = options.query.addSnapshotListener((snapshot, error) -> {
            models.clear();
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                models.add(document.toObject(options.modelClass));
            }
            notifyDataSetChanged();
        });
    }

    public void stopListening() {
        if (registration != null) registration.remove();
        registration = null;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, models.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
