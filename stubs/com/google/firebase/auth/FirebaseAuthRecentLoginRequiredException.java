// Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException (com.google.firebase.auth):
// a sensitive change asked more than five minutes after the last sign-in (see FirebaseUser).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
