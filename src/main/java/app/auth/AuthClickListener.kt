/*
 * Routes clicks on the login screen to one of six behaviours, chosen by the action code given at
 * construction, and acts on the LoginMethodFragment it holds. Code 0 submits the form for
 * whichever method is selected on the fragment, code 1 starts Google sign-in, code 2 opens a
 * country picker, and 3, 4 and any other value switch the selected method. Each path that goes to
 * the account layer first shows the fragment's loading overlay. It then hands over
 * AuthResultCallback instances of different kinds, which report results back to the fragment.
 */
package app.auth

import android.app.AlertDialog
import android.util.Patterns
import android.view.View
import android.widget.Toast
import app.account.NicknameSaveAction
import app.account2.AccountManager
import app.account2.NewUserCheckCallback
import app.account2.FailureListener
import app.group.FunctionSuccessListener
import app.group.ResultHandler

class AuthClickListener(
val f: LoginMethodFragment,
val action: Int)
: View.OnClickListener
{
    // Only the action fixed at construction is read and the clicked view is ignored, so the same
    // behaviour runs whatever view this listener is attached to.
    override fun onClick(v: View) {
        when (action) {
            0->{
                // Any method other than SMS and EMAIL, such as GOOGLE, falls into the empty else
                // branch, so submit does nothing for it.
                when (f.selectedMethod) {
                    VerificationMethod.SMS -> {
                        val nick = f.editNickname.text.toString().trim()
                        val phone = f.editPhone.text.toString().trim()
                        if (nick.isEmpty() || phone.isEmpty()) {
                            Toast.makeText(f.requireContext(), f.getString(R.string.error_empty_fields), Toast.LENGTH_SHORT).show()
                        } else {
                            // The nickname is stored on AccountManager before the asynchronous
                            // verification starts, rather than being passed along the call.
                            AccountManager.pendingNickname = nick
                            // Only one leading zero is removed before the country code is
                            // prepended. With countryCode "+33", input "0612345678" becomes
                            // "+33612345678", while "00612" becomes "+330612".
                            val normalized = f.countryCode + phone.removePrefix("0")
                            f.showLoading(f.getString(R.string.sending_sms))
                            // Both the lambda and kind 3 of AuthResultCallback hide the overlay.
                            // Kind 3 also swaps rate-limit messages for a readable one before
                            // showing the toast.
                            AccountManager.startPhoneVerification(normalized, f.requireActivity(), ResultHandler(4,f,normalized),
                                    { f.hideLoading() },
                                    AuthResultCallback(f,3),
                                    false)
                        }
                    }
                    VerificationMethod.EMAIL -> {
                        val nick = f.editNickname.text.toString().trim()
                        val email = f.editEmail.text.toString().trim()
                        val password = f.editPassword.text.toString()
                        val confirm = f.editConfirmPassword.text.toString()
                        // The checks run in order and stop at the first failure, so only one toast
                        // appears: empty fields, then email format, then at least 6 characters,
                        // then matching confirmation. The password is not trimmed, so spaces count
                        // toward its length and must also appear in the confirmation.
                        if (nick.isEmpty() || email.isEmpty() || password.isEmpty() || confirm.isEmpty()) {
                            Toast.makeText(f.requireContext(), f.getString(R.string.error_empty_fields), Toast.LENGTH_SHORT).show()
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            Toast.makeText(f.requireContext(), f.getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show()
                        } else if (password.length < 6) {
                            Toast.makeText(f.requireContext(), f.getString(R.string.error_password_min), Toast.LENGTH_SHORT).show()
                        } else if (password != confirm) {
                            Toast.makeText(f.requireContext(), f.getString(R.string.error_password_mismatch), Toast.LENGTH_SHORT).show()
                        } else {
                            AccountManager.pendingNickname = nick
                            f.showLoading(f.getString(R.string.creating_account))
                            // The failure listener uses kind 2 of AuthResultCallback, which hides
                            // the overlay and toasts the raw error text without rate-limit
                            // replacement.
                            AccountManager.auth.createUserWithEmailAndPassword(email, password)
                                .addOnSuccessListener( FunctionSuccessListener( NewUserCheckCallback( NicknameSaveAction(f,email, 3), AuthResultCallback(f,2), 1), 20 )).addOnFailureListener(
                                FailureListener(AuthResultCallback(f,2), 2))
                        }
                    }
                    else -> {}
                }
            }
            1-> {
                f.showLoading(f.getString(R.string.signing_in_google))
                // Kind 1 of AuthResultCallback launches the intent it receives through the
                // fragment's launcher. If the intent is null, it hides the overlay and shows an
                // init-failure toast.
                AccountManager.initGoogleSignIn(f.requireContext(),AuthResultCallback(f,1))
            }
            2-> {
                val labels = f.resources.getStringArray(R.array.country_names)
                val codes = f.resources.getStringArray(R.array.country_codes)
                // Labels and codes come from two separate arrays, so they must have the same
                // length and order for a tapped label to match its code.
                AlertDialog.Builder(f.requireContext())
                    .setTitle(f.getString(R.string.set_country))
                    .setItems(labels, DialogClickListener(2,f,codes))
                    .show()
            }
            // Codes 3 and 4 pick SMS and email; every other unmatched code, such as 5, selects
            // Google.
            3->f.selectMethod(VerificationMethod.SMS)
            4->f.selectMethod(VerificationMethod.EMAIL)
            else->f.selectMethod(VerificationMethod.GOOGLE)
        }
    }
}
