/*
 * Handles one-argument results for the AuthFragment sign-in flows and picks the reaction by kind:
 * kind 0 toasts the string unchanged, kinds 1 and 2 hide loading and toast the message
 * mapErrorMessage derives from it, and other kinds treat the value as a nullable Intent. Every
 * branch does nothing once the fragment is no longer added, since requireContext and getString
 * need an attached fragment.
 */
package app.auth

import android.content.Intent
import android.widget.Toast

class ErrorCallback(
    private val owner: AuthFragment,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        with(owner) {
            when (kind) {

                0 -> {
                    // The argument must be a String here; any other value throws
                    // ClassCastException before the isAdded check.
                    val err = p1 as String

                    if (isAdded) {
                        Toast.makeText(
                            requireContext(),
                            err,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                1 -> {

                    val err = p1 as String

                    if (isAdded) {

                        hideLoading()

                        val message =
                            mapErrorMessage(
                                err
                            )

                        Toast.makeText(
                            requireContext(),
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                2 -> {

                    val err = p1 as String

                    if (isAdded) {

                        hideLoading()

                        val message =
                            mapErrorMessage(
                                err
                            )

                        Toast.makeText(
                            requireContext(),
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                else -> {

                    val intent = p1 as Intent?

                    if (isAdded) {

                        // With no intent, loading is hidden and a fixed Google failure message is
                        // shown.
                        if (intent == null) {

                            hideLoading()

                            Toast.makeText(
                                requireContext(),
                                getString(
                                    R.string.error_google_sign_in_failed
                                ),
                                Toast.LENGTH_LONG
                            ).show()

                        } else {

                            // This path leaves loading visible; the result arrives through
                            // signInLauncher.
                            signInLauncher.launch(
                                intent
                            )
                        }
                    }
                }
            }
        }
    }
}
