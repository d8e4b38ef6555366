// Stand-in for Cloud Storage for Firebase's entry point (com.google.firebase.storage.FirebaseStorage), which
// is not served here: the "bucket" is the app's own files directory (Context.getFilesDir()), see
// StorageReference.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
