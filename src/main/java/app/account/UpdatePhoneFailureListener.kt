/*
 * Retries with updatePhoneNumber on the same user and credential when linking fails. Success goes
 * through FunctionSuccessListener to PhoneUpdateCallback kind 3, and a second failure to a toast
 * through ToastFailureListener kind 3.
 */
package app.account

import app.group.FunctionSuccessListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential

class UpdatePhoneFailureListener(
    val user: FirebaseUser,
    val credential: PhoneAuthCredential,
    val owner: ProfileFragment,
    val phone: String,
    val countryCode: String,
    val fullNumber: String
) : OnFailureListener {
    // Linking failed: fall back to replacing the phone number on the account
    override fun onFailure(error: Exception) {
        // The error is not inspected, so any link failure leads to this retry.
        user
            .updatePhoneNumber(credential)
            .addOnSuccessListener(
                FunctionSuccessListener(
                    PhoneUpdateCallback(owner, phone, countryCode, fullNumber,3),
                    15
                )
            )
            .addOnFailureListener(ToastFailureListener(owner, 3))
    }
}
