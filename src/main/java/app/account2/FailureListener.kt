/*
 * Turns a failed task into a value for a single-argument callback, so a caller's success and
 * failure paths can share one callback type. The kind set at construction decides the shape of
 * that value: kind 0 reports an empty list, kind 4 reports null, kinds 9, 10, 12 and 13 report
 * false, and every other kind reports a text message.
 */
package app.account2

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException

// kind selects the fallback message or result reported for the calling operation
class FailureListener(
    private val callback: (Any?) -> Unit,
    private val kind: Int,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // localizedMessage may be null, so each text kind falls back to a fixed message, and
        // unknown kinds fall back to "Erreur".
        when (kind) {
            0 -> callback.invoke(emptyList<Any?>())
            1 -> callback.invoke(e.localizedMessage ?: "Mot de passe actuel incorrect")
            2 -> callback.invoke(e.localizedMessage ?: "Erreur inscription")
            3 -> {
                // The REQUIRES_RELOGIN sentinel lets the caller ask for a fresh sign-in instead of
                // showing the exception text. Kind 7 does the same.
                if (e is FirebaseAuthRecentLoginRequiredException) callback.invoke("REQUIRES_RELOGIN")
                else callback.invoke(e.localizedMessage ?: "Erreur")
            }
            4 -> callback.invoke(null)
            5 -> callback.invoke(e.localizedMessage ?: "Erreur")
            6 -> callback.invoke(e.localizedMessage ?: "Erreur Google")
            7 -> {
                if (e is FirebaseAuthRecentLoginRequiredException) callback.invoke("REQUIRES_RELOGIN")
                else callback.invoke(e.localizedMessage ?: "Suppression échouée")
            }
            8 -> callback.invoke(e.localizedMessage ?: "Erreur connexion")
            9 -> callback.invoke(false)
            10 -> callback.invoke(false)
            11 -> callback.invoke(e.localizedMessage ?: "Code invalide")
            12 -> callback.invoke(false)
            13 -> callback.invoke(false)
            14 -> callback.invoke(e.localizedMessage ?: "Erreur profil")
            15 -> callback.invoke(e.localizedMessage ?: "Erreur connexion")
            16 -> callback.invoke(e.localizedMessage ?: "Erreur liaison")
            else -> callback.invoke(e.localizedMessage ?: "Erreur")
        }
    }
}
