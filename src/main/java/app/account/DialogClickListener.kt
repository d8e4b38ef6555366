/*
 * Handles the confirm button of two dialogs. The public constructor used fixes the private kind: 0
 * for the GroupClientFragment join dialog and 1 for the ProfileFragment phone prompt. The untyped
 * primary and secondary values are cast back in onClick. Kind 0 checks the account's group limit,
 * checks the input, stores the group and joins it. Kind 1 starts phone verification and sends its
 * results back to ProfileFragment.
 */
package app.account

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account2.AccountManager
import app.account2.ClientGroup

/**
 * Only the two public constructors pair each kind with matching primary and secondary types; the
 * casts in onClick depend on that pairing.
 */
class DialogClickListener private constructor(
    private val kind: Int,
    private val owner: Fragment,
    private val dialog: AlertDialog,
    private val primary: Any,
    private val secondary: Any
) : View.OnClickListener {

    constructor(owner: GroupClientFragment, dialog: AlertDialog, nameField: EditText, pinField: EditText) : this(0, owner, dialog, nameField, pinField)

    constructor(dialog: AlertDialog, owner: ProfileFragment, phone: String, pending: String) : this(1, owner, dialog, phone, pending)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // primary=nameField, secondary=pinField
                val owner = this.owner as GroupClientFragment
                val nameField = primary as EditText
                val pinField = secondary as EditText
                val adapter = owner.clientAdapter
                val gCount = adapter.groups.size
                // Tiers are checked in order: admin role or team is unlimited, then pro uses
                // proLimit, then signed in uses teamLimit, otherwise freeLimit. For example, a
                // signed-in non-pro user with teamLimit 3 who already has 3 groups is stopped.
                val gLimit = when {
                    AccountManager.role == "admin" || AccountManager.isTeam() -> Int.MAX_VALUE
                    AccountManager.isPro() -> owner.proLimit
                    AccountManager.isSignedIn() -> owner.teamLimit
                    else -> owner.freeLimit
                }
                // The limit is checked before the fields are read, so a full list closes the
                // dialog whatever was typed; a count equal to the limit already counts as full.
                if (gCount >= gLimit) {
                    dialog.dismiss()
                    val ctx = owner.context
                    // If the fragment is detached the error dialog is skipped, but the method
                    // still returns without adding anything.
                    if (ctx != null) {
                        val msg = when {
                            AccountManager.isPro() -> owner.getString(R.string.err_limit_admin)
                            AccountManager.isSignedIn() -> owner.getString(R.string.err_limit_pro)
                            else -> owner.getString(R.string.err_limit_free)
                        }
                        AlertDialog.Builder(ctx)
                            .setTitle(owner.getString(R.string.err_limit_title))
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                    return
                }
                val name = nameField.text.toString().trim()
                val pin  = pinField.text.toString().trim()
                // Both values are trimmed first, so whitespace-only input counts as empty; the
                // dialog stays open for correction.
                if (name.isEmpty() || pin.isEmpty()) {
                    Toast.makeText(owner.requireContext(), owner.getString(R.string.err_empty), Toast.LENGTH_SHORT).show()
                } else {
                    val grp = ClientGroup(name, pin)
                    // A group whose name is already in the list is not added again, but it is
                    // still saved and joined. joinGroup gets the new object with the newly typed
                    // pin, while the stored entry keeps its own.
                    if (adapter.groups.none { it.name == grp.name }) {
                        adapter.addGroup(grp)
                    }
                    owner.saveGroups()
                    owner.updateEmptyState()
                    dialog.dismiss()
                    owner.joinGroup(grp)
                }
            }
            else -> {
                // primary=saved phone, secondary=pending email
                val owner = this.owner as ProfileFragment
                val savedPhone = primary as String
                val pending = secondary as String
                // The dialog is dismissed and the toast shown before verification starts, so they
                // do not wait on its callbacks.
                dialog.dismiss()
                Toast.makeText(owner.requireContext(), owner.getString(R.string.phone_verify_sent), Toast.LENGTH_SHORT).show()
                // A code-sent result passes the verification id, phone and pending email to
                // onPhoneCodeSent. Auto-verification reads the current user at that moment. Errors
                // show as a long toast.
                AccountManager.startPhoneVerification(
                    savedPhone,
                    owner.requireActivity(),
                    onCodeSent = { verificationId ->
                        owner.onPhoneCodeSent(verificationId, savedPhone, pending)
                    },
                    onAutoVerified = { val fbUser = AccountManager.currentUser
                        owner.onPhoneVerified(fbUser, pending)
                    },
                    onError = { msg ->
                        Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_LONG).show()
                    },
                    linking = false
                )
            }
        }
    }
}
