/*
 * Receives Firebase phone-verification events started by startPhoneVerification. onCodeSent passes
 * the verification ID on for a later verifyCodeAndSignIn. An automatically retrieved credential is
 * either linked to the signed-in user, with updatePhoneNumber as a second attempt, or used to sign
 * in, depending on linking. Failures reach onError with the localized message or a default text.
 */
package app.account2

import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

class PhoneVerificationCallbacks(private val linking: Boolean, private val onError: (String) -> Unit, private val onAutoVerified: () -> Unit, private val onCodeSent: (String) -> Unit) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

    /**
     * Only the verification ID is passed on; the resend token is dropped here.
     */
    override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
        onCodeSent.invoke(verificationId)
    }

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        if (linking) {
            val user = AccountManager.auth.currentUser
            if (user != null) {
                user.linkWithCredential(credential).addOnSuccessListener(SuccessListener(UpdateCallback(onAutoVerified, 3), 7)).addOnFailureListener(PhoneUpdateFailureListener(user, credential, onAutoVerified, onError))
                return
            }
            // In linking mode with nobody signed in, the credential is not used and onError gets
            // "Non connecté".
            onError("Non connecté")
        } else {
            AccountManager.auth.signInWithCredential(credential).addOnSuccessListener(SuccessListener(NewUserCheckCallback(onAutoVerified, onError as (Any?) -> Unit, 2), 8)).addOnFailureListener(FailureListener(onError, 15))
        }
    }

    override fun onVerificationFailed(e: FirebaseException) {
        onError(e.localizedMessage ?: "Vérification échouée")
    }

}
