// Stand-in for Firebase Authentication's FirebaseAuthException (com.google.firebase.auth), on the real
// com.google.firebase.FirebaseException: a failed sign-in service call; the
// service's error code is taken and not kept, as nothing reads it.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
    }
}
