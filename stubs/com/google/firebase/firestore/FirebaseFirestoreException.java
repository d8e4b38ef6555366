// Stand-in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase.firestore), on the real
// com.google.firebase.FirebaseException; the in-memory store only raises NOT_FOUND (update of a missing
// document).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
    }
}
