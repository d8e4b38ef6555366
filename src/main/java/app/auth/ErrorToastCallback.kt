/*
 * Shows a long toast on the AuthFragment after a password-reset request: the reset-sent string on
 * success, otherwise err as given, and nothing once the fragment is detached.
 */
package app.auth

import android.widget.Toast

class ErrorToastCallback(
    private val owner: AuthFragment
) : (Boolean, String) -> Unit {

    override fun invoke(success: Boolean, err: String) {
        if (owner.isAdded) {
            val displayMessage =
                if (success) {
                    owner.getString(
                        R.string.auth_reset_email_sent
                    )
                } else {
                    err
                }

            Toast.makeText(
                owner.requireContext(),
                displayMessage,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
