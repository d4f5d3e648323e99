// Replacement for Firebase Storage's StorageReference (see FirebaseStorage.java): putFile keeps
// the bytes read from the uri (through the application's ContentResolver), getFile writes them
// out and fails when nothing is stored at the path.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Uri> putFile(Uri uri) {
        try {
            // Firebase takes the application from its own start-up provider; this asks Android.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // The whole file is read on the calling thread, and the returned task is already
            // complete.
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                byte[] bytes = in.readAllBytes();
                synchronized (storage) {
                    storage.files.put(path, bytes);
                }
            }
            // Yields the uri itself, where Firebase's upload task yields a TaskSnapshot.
            return Tasks.forResult(uri);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<File> getFile(File file) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        if (bytes == null) return Tasks.forException(new IOException("Object does not exist at location: " + path));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Tasks.forResult(file);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
