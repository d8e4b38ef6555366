/*
 * Acts as one callback type for auth results, invoked with a single untyped argument whose meaning
 * depends on the kind fixed at construction. Kinds 0, 2 and any other value expect an error
 * String. Kind 1 expects a nullable Intent, which starts Google sign-in through the fragment's
 * launcher. Every branch checks isAdded before touching the fragment's views or context.
 */
package app.auth

import android.content.Intent
import android.widget.Toast

/**
 * Login result callback.
 * Covers: error toasts, Google sign-in launch, and error toasts after hiding the loading overlay.
 */
class AuthResultCallback(
    private val f: LoginMethodFragment,
    private val kind: Int) : (Any?) -> Unit {
    /**
     * The cast of p1 is only checked at runtime. For kinds 0, 2 and others, a null or non-String
     * argument throws before the isAdded check is reached.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            // Kind 0 only shows the message and leaves the loading overlay as it is.
            0 -> { // error toast
                val message = p1 as String
                if (f.isAdded) Toast.makeText(f.requireContext(), message, Toast.LENGTH_LONG).show()
            }
            1 -> { // launch Google sign-in
                // A null intent is treated as failed initialisation: the overlay is hidden and a
                // fixed error toast is shown instead.
                val signInIntent = p1 as Intent?
                if (!f.isAdded) return
                if (signInIntent != null) f.googleSignInLauncher.launch(signInIntent)
                else { f.hideLoading();Toast.makeText(f.requireContext(), f.getString(R.string.error_google_init_failed), Toast.LENGTH_LONG).show() }
            }
            2 -> { // hideLoading + error toast
                var errorMsg = p1 as String
                if (f.isAdded) {f.hideLoading();Toast.makeText(f.requireContext(), errorMsg, Toast.LENGTH_LONG).show() }
            }
            else -> { // hideLoading + error toast, rate-limit errors replaced
            // Uses the same three case-insensitive phrases as AuthFragment.friendlyError to
            // replace rate-limit errors with a readable message after hiding the overlay.
            var errorMsg = p1 as String
            if (f.isAdded) {f.hideLoading()
                if (
                    errorMsg.contains("unusual activity", true) ||
                    errorMsg.contains("TOO_MANY_REQUESTS", true) ||
                    errorMsg.contains("blocked all requests", true)
                ) {errorMsg = f.getString(R.string.error_too_many_attempts) }
                Toast.makeText(f.requireContext(), errorMsg, Toast.LENGTH_LONG).show()
            }
        }
        }
    }
}
