// Stand-in for Cloud Firestore's EventListener (com.google.firebase.firestore): receives snapshots on the
// main looper (the in-memory store never reports an error, so error is always null).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
