/*
 * Dispatches clicks for several account and group dialogs by a mode integer: owner transfer (0 and
 * 3), phone linking (1), group search (2), and phone-code reauthentication (any other mode; its
 * constructor sets 4). Each constructor puts its arguments into the generic fields in its own slot
 * order, and onClick casts them back per mode. For example, the search constructor stores the
 * ProfileFragment in dialogOrOwner, where the others store an AlertDialog. Modes 0 and 1 come only
 * from the general constructor, so its caller must pass the types that branch expects. The network
 * work goes through AccountManager, and the result objects handle each outcome.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.account.AccountCallback
import app.account.ChoiceCompleteAction
import app.account.NicknameUpdateCallback
import app.account.PhoneUpdateCallback
import app.account.ToastFailureListener
import app.account.ProfileFragment
import app.account.ProfileReloadAction
import app.account.UsernameAvailabilityCheck
import app.account.VerificationDialogAction
import app.account2.AccountManager
import app.util.PhoneNumberFormatter
import com.google.firebase.auth.PhoneAuthProvider
import java.io.Serializable
import kotlin.jvm.internal.Ref

class DialogActionListener : View.OnClickListener {

    private val mode: Int
    private val first: Any
    private val third: Any
    private val second: Any
    /**
     * Typed as View.OnCreateContextMenuListener so it can hold either an AlertDialog or a
     * ProfileFragment, since both implement that interface.
     */
    private val dialogOrOwner: View.OnCreateContextMenuListener
    private val fourth: Any

    constructor(codeInput: EditText, owner: ProfileFragment, verificationId: String, dialog: AlertDialog, pendingEmail: String) {
        this.mode          = 4
        this.first         = codeInput
        this.third         = owner
        this.second        = verificationId
        this.dialogOrOwner = dialog
        this.fourth        = pendingEmail
    }

    constructor(groupNameInput: EditText, groupTypeTv: TextView, searchButton: Button, owner: ProfileFragment, usernameRef: Ref.ObjectRef<String?>) {
        this.mode          = 2
        this.second        = groupNameInput
        this.third         = groupTypeTv
        this.fourth        = searchButton
        this.dialogOrOwner = owner
        this.first         = usernameRef
    }

    /**
     * Used for modes 0 and 1, with the mode passed by the caller. Mode 0 expects a username
     * reference, group name, GroupDialogFragment and Context. Mode 1 expects a phone EditText, a
     * dial-code array, a Spinner and a ProfileFragment.
     */
    constructor(first: Any, second: Serializable, third: Any, fourth: Any, dialog: AlertDialog, mode: Int) {
        this.mode          = mode
        this.first         = first
        this.second        = second
        this.third         = third
        this.fourth        = fourth
        this.dialogOrOwner = dialog
    }

    constructor(usernameRef: Ref.ObjectRef<String?>, groupName: String, owner: ProfileFragment, dialogRef: AlertDialog, onComplete: ChoiceCompleteAction) {
        this.mode          = 3
        this.first         = usernameRef
        this.second        = groupName
        this.third         = owner
        this.dialogOrOwner = dialogRef
        this.fourth        = onComplete
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val usernameHolder = first as Ref.ObjectRef<String?>
                val groupName = second as String
                val fragment = third as GroupDialogFragment
                val ctx = fourth as Context
                // Holds the uid filled in by an earlier successful search. While it is still null,
                // the click does nothing.
                val newOwnerUid = usernameHolder.element
                if (newOwnerUid != null) {
                    AccountManager.transferGroupOwner(
                        groupName,
                        newOwnerUid,
                        TransferOwnerCallback(fragment, ctx, dialogOrOwner as AlertDialog, 1),
                    )
                }
            }

            1 -> {
                val countryCodes = second as Array<String>
                val profile    = fourth as ProfileFragment
                val phoneEt    = first as EditText
                // Trims the input and drops one leading zero before it is joined with the dial
                // code. For example, "0612345678" becomes "612345678".
                val number     = phoneEt.text.toString().trim().removePrefix("0")
                // The spinner position indexes countryCodes directly, so the array order must
                // match the spinner entries.
                val dialCode = countryCodes[(third as Spinner).selectedItemPosition]
                // The empty check runs after the zero is removed, so an input of just "0" is
                // rejected too.
                if (number.isEmpty()) { phoneEt.error = profile.getString(R.string.accountpopup_error_empty); return }
                val fullNumber       = PhoneNumberFormatter.format(dialCode, number)
                val dialog = dialogOrOwner as AlertDialog
                // The dialog closes and the "code sent" toast appears before verification starts.
                // Later results come only through the three callbacks.
                dialog.dismiss()
                Toast.makeText(profile.requireContext(), profile.getString(R.string.accountphone_otp_sent), Toast.LENGTH_SHORT).show()
                AccountManager.startPhoneVerification(
                    phoneNumber = fullNumber,
                    activity    = profile.requireActivity(),
                    onCodeSent  = PhoneUpdateCallback(profile, fullNumber, dialCode, number, 1),
                    onAutoVerified = ProfileReloadAction(profile, number, dialCode, fullNumber),
                    onError = AccountCallback(profile, 4),
                    linking = true,
                )
            }

            2 -> {
                val profile = dialogOrOwner as ProfileFragment
                val usernameHolder = first as Ref.ObjectRef<String?>
                val groupName = (second as EditText).text.toString().trim()
                // A blank name returns before the status view or button is touched.
                if (groupName.isEmpty()) return
                val currentUser = AccountManager.getCurrentUser()
                val oldUid = currentUser?.uid

                val statusView = third as TextView
                statusView.visibility = View.GONE
                val searchButton = fourth as Button
                searchButton.isEnabled = false
                // The button stays dimmed and disabled until the availability check receives it
                // back.
                searchButton.alpha = 0.4f

                AccountManager.findGroup(
                    groupName,
                    UsernameAvailabilityCheck(profile, oldUid, statusView, usernameHolder, searchButton),
                )
            }

            3 -> {
                val usernameHolder = first as Ref.ObjectRef<String?>
                val groupName = second as String
                val profile = third as ProfileFragment
                // The ChoiceCompleteAction stored by the mode-3 constructor is used as a
                // no-argument callback and forwarded to the transfer result handler.
                val onSuccess = fourth as () -> Unit
                val newOwnerUid = usernameHolder.element
                // With no uid found yet, no transfer is sent and the dialog stays open.
                if (newOwnerUid != null) {
                    AccountManager.transferGroupOwner(
                        groupName,
                        newOwnerUid,
                        VerificationDialogAction(profile, dialogOrOwner as AlertDialog, onSuccess, 2),
                    )
                }
            }

            else -> {
                val profile = third as ProfileFragment
                val verificationId = second as String
                val pendingEmail = fourth as String
                val codeInput = first as EditText
                val code = codeInput.text.toString().trim()
                // Codes shorter than 6 characters are rejected with a field error; longer codes
                // are passed through.
                if (code.length < 6) { codeInput.error = profile.getString(R.string.accountpopup_error_empty); return }
                val credential = PhoneAuthProvider.getCredential(verificationId, code)
                // The dialog closes before reauthentication. With no signed-in user on the next
                // line, the click ends with nothing else shown.
                val dialog = dialogOrOwner as AlertDialog ; dialog .dismiss()

                val currentUser = AccountManager.getCurrentUser() ?: return
                // The pending email reaches NicknameUpdateCallback only when reauthentication with
                // the phone credential succeeds.
                currentUser.reauthenticate(credential)
                    ?.addOnSuccessListener(NicknameUpdateCallback(profile, pendingEmail, 1))
                    ?.addOnFailureListener(ToastFailureListener(profile, 2))
            }
        }
    }
}
