/*
 * A no-argument action whose behaviour depends on kind. Kind 0 asks an attached ProfileFragment to
 * change the email, and kind 1 shows a fixed toast. Kind 2 checks the nickname in an EditText and
 * saves it, and any other value hides loading on a LoginMethodFragment and shows an error toast.
 * The fragment and obj are cast according to kind, so each construction must pair them to match.
 * For kind 2, the outcome reaches NicknameUpdateCallback through the Firestore success and failure
 * listeners.
 */
package app.account

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account2.AccountManager
import app.account2.FailureListener
import app.account2.GroupQueryCallback
import app.account2.SuccessListener
import app.auth.LoginMethodFragment
import com.google.firebase.auth.UserProfileChangeRequest

internal class NicknameSaveAction(
    private val fragment: Fragment,
    private val obj: Any,
    val kind: Int,
) : () -> Unit {
    /**
     * Builds the nickname-save case: kind 2, with the EditText stored as obj.
     */
    constructor(editText: EditText, fragment: ProfileFragment) : this(fragment, editText, 2)

    override fun invoke() {
        when (kind) {
            0 -> {
                if ((fragment as ProfileFragment).isAdded) {
                    fragment.changeEmail(obj as String)
                }
            }

            1 -> {
                if ((fragment as ProfileFragment).isAdded) {
                    val string = fragment.getString(R.string.common_52)
                    // In this case obj is used as the toast's Context, not as message text.
                    Toast.makeText(obj as Context, string, Toast.LENGTH_SHORT).show()
                }
            }

            2 -> {
                val trim = (obj as EditText).text.toString().trim()
                // Input of only spaces trims to empty and stops here with a hint toast, before any
                // network call.
                if (trim.length == 0) {
                    Toast.makeText(
                        (fragment as ProfileFragment).requireContext(),
                        fragment.getString(R.string.hint_nickname),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val callback = NicknameUpdateCallback(fragment as ProfileFragment, trim, 0)
                val uid = AccountManager.getCurrentUser()?.uid
                // With no signed-in user the callback receives false, so none of the success UI
                // runs.
                if (uid == null) {
                    callback.invoke(false)
                    return
                }
                val currentUser = AccountManager.getCurrentUser()
                if (currentUser == null) {
                    callback.invoke(false)
                    return
                }
                val request = UserProfileChangeRequest.Builder()
                    .setDisplayName(trim)
                    .build()
                // The Auth display-name update is started but its task is not observed; only the
                // Firestore write below reports back to the callback.
                currentUser.updateProfile(request)
                AccountManager.firestore.collection("users").document(uid).update("nickname", trim)
                    .addOnSuccessListener(SuccessListener(GroupQueryCallback(callback, 4), 2))
                    .addOnFailureListener(FailureListener(callback, 13))
            }

            else -> {
                if ((fragment as LoginMethodFragment).isAdded) {
                    fragment.hideLoading()
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.common_7, obj as String),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
