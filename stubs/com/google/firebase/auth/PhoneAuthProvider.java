// Stand-in for Firebase Authentication's PhoneAuthProvider (com.google.firebase.auth). No text message is
// sent: verifyPhoneNumber makes a 6-digit code for the number and writes the message to the log as it
// would arrive, with android.util.Log.i, tag "SMS", text "SMS to <number>: <code> is your verification
// code." (the code is the only run of exactly six digits), then calls onCodeSent(verificationId, token)
// on the main looper. getCredential(verificationId, code) is checked when the credential is used;
// a wrong code fails there with a FirebaseAuthException.
package com.google.firebase.auth;

import android.util.Log;
import com.google.firebase.FirebaseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final Map<String, String[]> SENT = new HashMap<>();
    private static final Random RANDOM = new Random();

    private PhoneAuthProvider() {}

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {}
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        SENT.put(verificationId, new String[] {options.phoneNumber, code});
        Log.i("SMS", "SMS to " + options.phoneNumber + ": " + code + " is your verification code.");
        FirebaseAuth.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number a phone credential proves, or null when its code is not the one sent. */
    static String check(AuthCredential credential) {
        String[] sent = SENT.get(credential.first);
        return sent != null && sent[1].equals(credential.second) ? sent[0] : null;
    }
}
