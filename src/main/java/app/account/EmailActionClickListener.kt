/*
 * Handles three clicks, and the untyped fields are cast according to kind. Kind 0 sends a
 * verification email and opens a follow-up dialog through VerificationDialogAction on success or
 * shows a toast on failure. Kind 1 validates a new email and passes it to
 * ProfileFragment.changeEmail. Any other kind asks the user to confirm a group deletion.
 */
package app.account

import android.app.AlertDialog
import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.EditText
import app.account2.AccountManager
import app.account2.GroupListAdapter2
import app.account2.GroupViewHolder2
import app.auth.DialogClickListener
import app.group.FunctionSuccessListener

class EmailActionClickListener(
    val owner: Any,
    val input: Any,
    val dialog: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * Takes the field first and the fragment second, reorders them into owner and input, and fixes
     * kind to 1.
     */
    constructor(input: EditText, owner: ProfileFragment, dialog: AlertDialog) : this(owner, input, dialog, 1)

    override fun onClick(view: View?) {
        when (this.kind) {
            // Kind 0 expects owner to be a ProfileFragment, input the String handed to
            // VerificationDialogAction, and dialog an AlertDialog.
            0 -> {
                val callback = owner as ProfileFragment
                val user = AccountManager.getCurrentUser()
                // With no current user or no returned task, the click does nothing and shows no
                // feedback.
                if (user != null) {
                    val sendTask = user.sendEmailVerification()
                    if (sendTask != null) {
                        sendTask
                            .addOnSuccessListener(
                                FunctionSuccessListener(
                                    VerificationDialogAction(callback, input as String, dialog as AlertDialog, 1),
                                    12
                                )
                            ).addOnFailureListener(ToastFailureListener(callback, 1))
                    }
                }
            }

            1 -> {
                val callback = owner as ProfileFragment
                val field = input as EditText
                val newText = field.text.toString().trim()
                if (newText.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(newText).matches()) {
                    field.error = callback.getString(R.string.email_invalid_error)
                } else {
                    (dialog as AlertDialog).dismiss()
                    callback.changeEmail(newText)
                }
            }

            else -> {
                // Here owner must be a Context, input a GroupViewHolder2, and dialog a
                // GroupListAdapter2, which are handed to DialogClickListener kind 4 on confirm;
                // the cancel button has no listener and only closes.
                val myCallback = input as GroupViewHolder2
                val listAdapter = dialog as GroupListAdapter2

                val context = owner as Context
                AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.group_delete_message))
                    .setPositiveButton(
                        context.getString(R.string.group_delete_confirm),
                        DialogClickListener(4, myCallback, listAdapter)
                    )
                    .setNegativeButton(context.getString(R.string.group_delete_cancel), null)
                    .create()
                    .show()
            }
        }
    }
}
