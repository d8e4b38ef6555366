/*
 * Runs one account operation chosen by caseIndex and exposes it as a no-argument function, so it
 * can be handed to listeners and dialogs. Every branch works on the shared ProfileFragment and the
 * AccountManager singleton. Case 2 continues into case 1 on success and into AccountCallback case
 * 1 on failure. Cases 1 and 3 return early when the fragment is no longer added.
 */
package app.account

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.account2.AccountManager
import app.account2.FailureListener
import app.account2.UpdateCallback
import app.group.FunctionSuccessListener
import app.group.ResultHandler

/**
 * Regroupe plusieurs actions simples en une seule classe.
 *
 * [caseIndex] identifie l'action concrète :
 *   0 — déconnexion
 *   1 — e-mail retiré du compte
 *   2 — retrait de l'e-mail du compte
 *   3 — réactive le bouton de suppression et affiche la confirmation
 *   autre — fragment.deleteAccount()
 */
class AccountAction(
    private val fragment: ProfileFragment,
    private val caseIndex: Int
) : () -> Unit {

    override fun invoke() {
        when (caseIndex) {
            0 -> {
                fragment.requireContext().let {
                    // googleSignInClient is nullable; when it is null, only the Firebase Auth
                    // sign-out below runs.
                    AccountManager.googleSignInClient?.signOut()
                }
                AccountManager.auth.signOut()
                // Resets the plan held in AccountManager to "free" once the user is signed out.
                AccountManager.plan = "free"
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.account_logged_out), Toast.LENGTH_SHORT).show()
            }
            1 -> {
                if (!fragment.isAdded) return
                fragment.tvEmail.text = "—"
                fragment.tvEmail.setTextColor(
                    ContextCompat.getColor(fragment.requireContext(), R.color.text_primary))
                fragment.tvEmailStatus.visibility = View.GONE
                fragment.rowPassword.visibility   = View.GONE
                // Keeps the cached profile in line with the cleared label; a null profile stays
                // null.
                fragment.profile = fragment.profile?.copy(email = "")
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.account_auth_email_removed), Toast.LENGTH_SHORT).show()
            }
            2 -> {
                // Success reuses case 1 to clear the email UI. Errors go to AccountCallback case
                // 1, which turns the codes below into messages.
                val onRemoved = AccountAction(fragment, 1)
                val onError = AccountCallback(fragment, 1)
                val user = AccountManager.currentUser
                if (user == null) {
                    onError("Non connecté")
                } else if (user.providerData.count { it.providerId != "firebase" } <= 1) {
                    onError("ONLY_PROVIDER")
                } else if (user.providerData.any { it.providerId == "password" }) {
                    // Retire le fournisseur e-mail/mot de passe
                    user.unlink("password")
                        .addOnSuccessListener(FunctionSuccessListener(ResultHandler(5, user, onRemoved), 21))
                        .addOnFailureListener(FailureListener(onError, 3))
                } else {
                    // Sans fournisseur e-mail, on efface seulement l'e-mail du profil
                    AccountManager.firestore.collection("users").document(user.uid).update("email", "")
                        .addOnSuccessListener(FunctionSuccessListener(UpdateCallback(onRemoved, 5), 22))
                        .addOnFailureListener(FailureListener(onError, 5))
                }
            }
            3 -> {
                if (!fragment.isAdded) return
                // Restores the delete button's enabled state and label, the same reset that
                // AccountCallback case 2 applies on failure.
                fragment.btnDeleteAccount.isEnabled = true
                fragment.btnDeleteAccount.text = fragment.getString(R.string.account_delete_button)
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.account_delete_success),
                    Toast.LENGTH_SHORT).show()
            }
            else -> fragment.deleteAccount()
        }
    }
}
