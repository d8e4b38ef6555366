/*
 * Finishes an AuthFragment loading step: while the fragment is still added, every kind hides the
 * loading indicator and shows a short toast, signed-in for kind 0 and code-sent for any other
 * kind.
 */
package app.auth

import android.widget.Toast

class ProgressDismissAction(
    private val owner: AuthFragment,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        with(owner) {
            when (kind) {

                0 -> {
                    // isAdded is checked first because requireContext throws once the fragment is
                    // detached.
                    if (isAdded) {
                        hideLoading()

                        Toast.makeText(
                            requireContext(),
                            getString(R.string.auth_signed_in),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                else -> {
                    if (isAdded) {
                        hideLoading()

                        Toast.makeText(
                            requireContext(),
                            getString(R.string.auth_code_sent),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
