/*
 * Handles two kinds of button click, chosen by the constructor used: a group search (mode 0) and a
 * password change (mode 1). Each constructor stores its arguments in the same generic fields, and
 * onClick casts them back by mode, so the mode and the stored types must stay paired. A search
 * sends the trimmed name to AccountManager.findGroup with the button disabled. A password change
 * validates the three inputs, closes the dialog and reauthenticates with the current password
 * before the new one is applied.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.account.NicknameSaveAction
import app.account.ProfileFragment
import app.account2.AccountManager
import app.account2.FailureListener
import com.google.firebase.auth.EmailAuthProvider
import kotlin.jvm.internal.Ref

class AccountActionListener : View.OnClickListener {

    /**
     * Picks the onClick branch: 0 comes from the search constructor and 1 from the password
     * constructor. Any value other than 0 takes the password branch.
     */
    private val mode: Int
    private val firstField: EditText
    private val secondField: TextView
    private val thirdField: TextView
    private val context: Context
    /**
     * Holds a GroupDialogFragment in mode 0 and a ProfileFragment in mode 1.
     */
    private val host: Any
    /**
     * Holds the shared username reference in mode 0 and the AlertDialog to dismiss in mode 1.
     */
    private val extra: Any

    constructor(pwInput: EditText, newPwInput: EditText, confirmInput: EditText, context: Context, owner: ProfileFragment, dialogRef: AlertDialog) {
        this.mode        = 1
        this.firstField  = pwInput
        this.secondField = newPwInput
        this.thirdField  = confirmInput
        this.context     = context
        this.host        = owner
        this.extra       = dialogRef
    }

    constructor(searchInput: EditText, groupTypeTv: TextView, searchButton: Button, owner: GroupDialogFragment, usernameRef: Ref.ObjectRef<String?>, context: Context) {
        this.mode        = 0
        this.firstField  = searchInput
        this.secondField = groupTypeTv
        this.thirdField  = searchButton
        this.context     = context
        this.host        = owner
        this.extra       = usernameRef
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        val extraArg = extra
        val hostFragment = host
        val third = thirdField
        val first = firstField
        when (mode) {
            0 -> {
                val fragment = hostFragment as GroupDialogFragment
                val foundUid = extraArg as Ref.ObjectRef<String?>
                val ctx = context
                val groupName = first.text.toString().trim()
                // Blank or whitespace-only names stop here, before any view changes, so the button
                // stays enabled.
                if (groupName.isEmpty()) return
                val currentUser = AccountManager.getCurrentUser()
                // Null when no user is signed in; it is passed to the lookup callback as is.
                val uid = currentUser?.uid

                val tv = secondField
                // Hides the previous lookup result before a new one starts.
                tv.visibility = View.GONE

                val button = third as Button
                // Disabled and dimmed so the same search is not sent twice while it is pending.
                // The callback receives the button.
                button.isEnabled = false
                button.alpha = 0.4f

                AccountManager.findGroup(groupName, UsernameLookupCallback(fragment, foundUid, tv, ctx, uid, button))
            }

            else -> {
                val newField = secondField as EditText
                val confirmField = third as EditText
                val ctx = context
                val profile = hostFragment as ProfileFragment
                val currentPassword = first.text.toString()
                val newPassword = newField.text.toString()
                val confirmPassword = confirmField.text.toString()
                when {
                    // Checks run in order, and only the first failing one is reported: empty
                    // fields give a toast, a new password under 6 characters marks the new field,
                    // and a mismatch marks the confirm field. For example, "abc" in both new
                    // fields fails the length check, so the match check is never reached.
                    currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty() ->
                        Toast.makeText(ctx, profile.getString(R.string.accountpopup_error_empty), Toast.LENGTH_SHORT).show()
                    newPassword.length < 6 ->
                        newField.error = profile.getString(R.string.accountpopup_error_pwd_length)
                    newPassword != confirmPassword ->
                        confirmField.error = profile.getString(R.string.accountpopup_error_pwd_match)
                    else -> {
                        val dialog = extraArg as AlertDialog
                        // The dialog closes before any network call, so later errors reach the
                        // user through onError rather than as field errors.
                        dialog.dismiss()
                        val onSuccess = NicknameSaveAction(profile, ctx, 1)
                        val onError = ResultHandler(2, profile, ctx)
                        val currentUser = AccountManager.getCurrentUser()
                        if (currentUser == null) {
                            onError("Non connecté")
                        } else {
                            val email = currentUser.email
                            if (email == null) {
                                onError("Email introuvable")
                            } else {
                                // The current password is checked by reauthentication first. The
                                // new password is handed only to the success listener, so it is
                                // applied only after reauthentication succeeds.
                                val credential = EmailAuthProvider.getCredential(email, currentPassword)
                                currentUser.reauthenticate(credential)
                                    .addOnSuccessListener(GroupFieldsLambda(currentUser, newPassword, onSuccess, onError, 1))
                                    .addOnFailureListener(FailureListener(onError, 1))
                            }
                        }
                    }
                }
            }
        }
    }
}
