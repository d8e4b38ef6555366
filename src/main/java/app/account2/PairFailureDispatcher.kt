/*
 * Converts a task failure into a pair for a two-argument callback. Kind 0 passes false with
 * REQUIRES_RELOGIN for a recent-login exception, or false with the message otherwise. Kind 1
 * passes false with the message. Other kinds pass (null, null), the same pair a lookup reports
 * when nothing is found.
 */
package app.account2

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException

class PairFailureDispatcher(
    private val callback: (Any?, Any?) -> Unit,
    private val kind: Int,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                if (e is FirebaseAuthRecentLoginRequiredException) callback.invoke(false, "REQUIRES_RELOGIN")
                else callback.invoke(false, e.localizedMessage ?: "Erreur")
            }
            1 -> callback.invoke(false, e.localizedMessage ?: "Erreur")
            2 -> callback.invoke(null, null)
            3 -> callback.invoke(null, null)
            else -> callback.invoke(null, null)
        }
    }
}
