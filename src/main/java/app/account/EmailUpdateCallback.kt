/*
 * Applies the result of an email change to the profile screen, given a success flag and an error
 * code. On success it shows the new address as unverified and updates the cached profile. For
 * REQUIRES_RELOGIN it offers a re-login by phone when the Auth user has a phone number. Any other
 * error text is shown as a toast.
 */
package app.account

import android.app.AlertDialog
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.account2.AccountManager

/** Callback de mise à jour d'email : (success, errorType). */
class EmailUpdateCallback(
    private val fragment: ProfileFragment,
    private val newEmail: String
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, errorType: String) {
        // Returns before anything else so that a callback arriving after the fragment is detached
        // changes nothing.
        if (!fragment.isAdded) return
        if (success) {
            Toast.makeText(fragment.requireContext(),
                fragment.getString(R.string.email_confirmation_sent, newEmail), Toast.LENGTH_LONG).show()
            fragment.tvEmail.text = newEmail
            fragment.tvEmail.setTextColor(
                ContextCompat.getColor(fragment.requireContext(), R.color.primary_blue))
            fragment.tvEmailStatus.visibility = View.VISIBLE
            fragment.tvEmailStatus.text       = fragment.getString(R.string.account_email_unverified)
            fragment.tvEmailStatus.setTextColor(
                ContextCompat.getColor(fragment.requireContext(), R.color.primary_blue))
            // Keeps the cached profile in step with the label; a null profile stays null.
            fragment.profile = fragment.profile?.copy(email = newEmail)

        } else if (errorType == "REQUIRES_RELOGIN") {
            val savedPhone = AccountManager.currentUser?.phoneNumber
            // Re-login by phone is offered only when the Auth user has a phone number; otherwise a
            // generic re-login message is shown.
            if (!savedPhone.isNullOrEmpty()) {
                val reloginDialog = AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.account_relogin_for_email_title))
                    .setMessage(fragment.getString(R.string.account_relogin_for_email_message, savedPhone))
                    .setPositiveButton(fragment.getString(R.string.account_relogin_for_email_confirm), null)
                    .setNegativeButton(fragment.getString(R.string.btn_cancel_simple), null).show()
                // getButton returns a button only after show(). Replacing its click listener here
                // overrides the default handling, so the dialog does not dismiss itself, and
                // DialogClickListener receives the saved phone and the new email.
                reloginDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.admin_orange))
                    isAllCaps = false
                    setOnClickListener(
                        DialogClickListener(reloginDialog, fragment, savedPhone, newEmail))
                }
                fragment.styleNegativeButton(reloginDialog)
            } else {
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.account_error_relogin), Toast.LENGTH_LONG).show()
            }
        } else {
            // For any other failure, errorType is shown to the user verbatim.
            Toast.makeText(fragment.requireContext(), errorType, Toast.LENGTH_LONG).show()
        }
    }
}
