// Stand-in for Firebase Authentication's PhoneAuthCredential (com.google.firebase.auth): a verification id
// and the SMS code typed by the user (see PhoneAuthProvider).
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    PhoneAuthCredential(String verificationId, String smsCode) {
        super("phone", verificationId, smsCode);
    }
}
