// Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase.firestore): remove() stops a
// snapshot listener; events not yet delivered are dropped.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
