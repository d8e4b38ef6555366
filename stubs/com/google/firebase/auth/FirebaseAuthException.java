// Stand-in for Firebase Authentication's FirebaseAuthException (com.google.firebase.auth), on the real
// com.google.firebase.FirebaseException: a failed sign-in service call, with the service's error code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
}
