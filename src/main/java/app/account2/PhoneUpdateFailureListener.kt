/*
 * Runs when linking a phone credential fails for any reason. It then tries updatePhoneNumber on
 * the same user with the same credential, passing the outcome to the listener wrappers around
 * onAutoVerified and onError.
 */
package app.account2

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential

class PhoneUpdateFailureListener(private val user: FirebaseUser, private val credential: PhoneAuthCredential, private val onAutoVerified: () -> Unit, private val onError: (String) -> Unit) : OnFailureListener {

    override fun onFailure(e: Exception) {
        user.updatePhoneNumber(credential)   // Fallback : forcer la mise à jour
            .addOnSuccessListener(SuccessListener(UpdateCallback(onAutoVerified, 4), 9))
            .addOnFailureListener(FailureListener(onError as (Any?) -> Unit, 16))
    }

}
