/*
 * Shows a failed task's localized message as a long toast on ProfileFragment. Kinds 0, 1 and 2
 * behave the same; any other kind substitutes a fixed fallback text when the message is null.
 */
package app.account

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class ToastFailureListener(
    val owner: ProfileFragment,
    val kind: Int
) : OnFailureListener {
    override fun onFailure(failure: Exception) {
        when (kind) {
            0 -> {
                // Every branch checks isAdded first, because requireContext throws when the
                // fragment is not attached.
                if (owner.isAdded) {
                    Toast.makeText(owner.requireContext(), failure.localizedMessage, Toast.LENGTH_LONG).show()
                }
            }

            1 -> {
                if (owner.isAdded) {
                    Toast.makeText(owner.requireContext(), failure.localizedMessage, Toast.LENGTH_LONG).show()
                }
            }

            2 -> {
                if (owner.isAdded) {
                    Toast.makeText(owner.requireContext(), failure.localizedMessage, Toast.LENGTH_LONG).show()
                }
            }

            else -> {
                if (owner.isAdded) {
                    // Only this branch guards against a null localizedMessage, while the other
                    // kinds pass it as it is.
                    Toast.makeText(owner.requireContext(), failure.localizedMessage ?: "Erreur", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }
}
