/*
 * Single callback class in which kind selects the reaction to an async result; a and b are cast to
 * a different type in each branch, and branches 1 to 4 read value as a String.
 */
package app.group

import android.content.Context
import android.widget.Toast
import app.account.GroupClientFragment
import app.account.HostFragment
import app.account2.AccountManager
import app.account2.ClientGroup
import app.account2.UpdateCallback
import app.auth.AuthFragment
import app.auth.LoginMethodFragment
import com.google.firebase.auth.FirebaseUser

/**
 * 1 = échec de connexion à un groupe (écran client), 2 = erreur du changement de mot de passe,
 * 3/4 = code SMS envoyé (connexion / inscription) : ouvre l'écran du code, 5 = mot de passe retiré : efface l'e-mail.
 */
class ResultHandler(private val kind: Int, private val a: Any, private val b: Any) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Any kind outside 1 to 4 takes the last branch, not only 5.
        when (kind) {
            1 -> {
                val owner = a as GroupClientFragment
                // Branches 1, 3 and 4 return early once their fragment is detached; the last
                // branch writes to Firestore regardless.
                if (!owner.isAdded) return
                owner.statusIndicator.setImageResource(R.drawable.bg_status_disconnected)
                owner.statusText.text = owner.getString(R.string.status_disconnected)
                owner.stopButton.isEnabled = false
                owner.clientAdapter.setConnected((b as ClientGroup).name, false)
                Toast.makeText(owner.requireContext(), value as String, Toast.LENGTH_SHORT).show()
            }
            // Here a must be a Fragment and b a Context, or the casts throw.
            2 -> if ((a as androidx.fragment.app.Fragment).isAdded) Toast.makeText(b as Context, value as String, Toast.LENGTH_LONG).show()
            3 -> {
                val f = a as AuthFragment
                if (!f.isAdded) return
                // Loading is hidden first; showVerification runs only when the grandparent
                // fragment is a HostFragment, otherwise the as? cast gives null and nothing else
                // happens.
                f.hideLoading()
                (f.parentFragment?.parentFragment as? HostFragment)?.showVerification(value as String, b as String, false)
            }
            4 -> {
                val f = a as LoginMethodFragment
                if (!f.isAdded) return
                f.hideLoading()
                (f.parentFragment?.parentFragment as? HostFragment)?.showVerification(value as String, b as String, true)
            }
            else -> {
                val user = a as FirebaseUser
                // Clears the email field of users/{uid}; on success the lambda in b is wrapped in
                // UpdateCallback and FunctionSuccessListener.
                AccountManager.firestore.collection("users").document(user.uid).update("email", "")
                    .addOnSuccessListener(FunctionSuccessListener(UpdateCallback(b as () -> Unit, 5), 22))
            }
        }
    }
}
