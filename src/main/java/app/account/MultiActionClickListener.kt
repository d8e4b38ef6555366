/*
 * Handles three clicks on ProfileFragment. Kind 0 asks to confirm a deletion handled by
 * DeleteGroupClickListener. Kind 1 opens a partner code dialog whose buttons share one tracker.
 * Kind 2, built by the secondary constructor, checks an SMS code and links the resulting phone
 * credential to the current user, falling back to UpdatePhoneFailureListener or
 * ProfileFragment.updatePhone. The untyped fields are cast differently per kind.
 */
package app.account

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.account2.AccountManager
import app.group.DialogActionListener
import app.group.DismissClickListener
import app.group.FunctionSuccessListener
import com.google.firebase.auth.PhoneAuthProvider

/**
 * For kinds 0 and 1, row is a LinearLayout, view the badge TextView, handled the MutableMap,
 * button a Button and phone the status TextView.
 */
class MultiActionClickListener(
    val owner: ProfileFragment,
    val name: String,
    val row: View,
    val view: KeyEvent.Callback,
    val handled: Any,
    val button: Any,
    val phone: Any,
    val kind: Int
) : View.OnClickListener {

    // Verification code entry: name holds the verification id, row the code field, view the dialog
    constructor(
        field: EditText,
        owner: ProfileFragment,
        verificationId: String,
        dialog: AlertDialog,
        localNumber: String,
        countryCode: String,
        fullNumber: String
    ) : this(owner, verificationId, field, dialog, countryCode, fullNumber, localNumber, 2)

    override fun onClick(view: View?) {
        when (this.kind) {
            0 -> {
                // The confirm button passes the same row, badge, map, button and status on to
                // DeleteGroupClickListener, while cancel has no listener and only closes.
                AlertDialog.Builder(owner.requireContext())
                    .setMessage(owner.getString(R.string.delete_account_confirm))
                    .setPositiveButton(
                        owner.getString(R.string.group_delete_confirm),
                        DeleteGroupClickListener(
                            name,
                            row as LinearLayout,
                            this.view as TextView,
                            handled as MutableMap<String, Boolean>,
                            button as Button,
                            phone as TextView
                        )
                    )
                    .setNegativeButton(owner.getString(R.string.group_delete_cancel), null)
                    .show()
            }

            1 -> {
                // This action is only built here; it is handed to the confirm button's listener
                // and not run by this click.
                val message = ChoiceCompleteAction(
                    name,
                    row as LinearLayout,
                    this.view as TextView,
                    handled as MutableMap<String, Boolean>,
                    button as Button,
                    phone as TextView
                )

                val layout =
                    LayoutInflater.from(owner.requireContext()).inflate(R.layout.dialog_partner_code, null)
                val dialog = AlertDialog.Builder(owner.requireContext())
                    .setView(layout)
                    .create()
                val window = dialog.window
                if (window != null) {
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible around the content.
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }
                val titleView = layout.findViewById<TextView>(R.id.text_title)
                val field = layout.findViewById<EditText>(R.id.input_code)
                val cancel = layout.findViewById<Button>(R.id.button_cancel)
                val result = layout.findViewById<TextView>(R.id.text_result)
                val confirm = layout.findViewById<Button>(R.id.button_confirm)
                val close = layout.findViewById<Button>(R.id.button_close)

                titleView.text = owner.getString(R.string.partner_code_title, name)

                // The same holder, starting null, goes to both the cancel and confirm listeners,
                // so a value stored by one is seen by the other.
                val tracker = kotlin.jvm.internal.Ref.ObjectRef<String?>()
                cancel.setOnClickListener(DialogActionListener(field, result, confirm, owner, tracker))
                confirm.setOnClickListener(DialogActionListener(tracker, name, owner, dialog, message))
                close.setOnClickListener(DismissClickListener(dialog, 7))

                dialog.show()
            }

            else -> {
                // In the kind 2 form, phone carries the localNumber argument, handled the
                // countryCode and button the fullNumber.
                val phoneNumber = phone as String
                val dialCode = handled as String
                val rawNumber = button as String
                val field = row as EditText
                val codeText = field.text.toString().trim()
                // Only the trimmed length is checked: "12345" sets an error and keeps the dialog
                // open, while "123456" or anything longer goes on.
                if (codeText.length < 6) {
                    field.error = owner.getString(R.string.code_six_digits_error)
                    return
                }

                // name holds the verification id here, so the credential pairs it with the entered
                // code.
                val authCode = PhoneAuthProvider.getCredential(name, codeText)
                // The dialog is dismissed once the code passes the length check, whether or not a
                // user is signed in.
                val user = AccountManager.getCurrentUser()
                (this.view as AlertDialog).dismiss()

                if (user != null) {
                    // A successful link goes to PhoneUpdateCallback kind 2, and a failed one to
                    // UpdatePhoneFailureListener, which retries with the same credential.
                    user.linkWithCredential(authCode)
                        .addOnSuccessListener(
                            FunctionSuccessListener(
                                PhoneUpdateCallback(owner, phoneNumber, dialCode, rawNumber, 2),
                                14
                            )
                        )
                        .addOnFailureListener(
                            UpdatePhoneFailureListener(user, authCode, owner, phoneNumber, dialCode, rawNumber)
                        )
                } else {
                    // With no signed-in user, the built credential is not used and the fragment
                    // updates the phone directly.
                    owner.updatePhone(phoneNumber, dialCode, rawNumber)
                }
            }
        }
    }
}
