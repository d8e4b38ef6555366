/*
 * Handles a button or list tap in several dialogs and picks the action by kind: kind 0 requests a
 * password-reset e-mail for a typed address, kinds 1 and 2 store a picked country code on a login
 * screen, kind 3 removes a group row from a list, and any other kind also deletes that group's
 * Firestore documents. The two captured values are cast per branch and their order differs between
 * kinds, so values placed in the wrong slots fail with a ClassCastException on click.
 */
package app.auth

import app.account2.AccountManager
import app.account2.GroupListAdapter
import app.account2.GroupListAdapter2
import app.account2.GroupViewHolder
import app.account2.GroupViewHolder2
import app.account2.NicknameLookupCallback
import app.account2.PairFailureDispatcher
import app.group.FunctionSuccessListener

import android.content.DialogInterface
import android.widget.EditText

import com.google.firebase.firestore.FirebaseFirestore

class DialogClickListener(
    private val kind: Int,
    private val firstCapture: Any?,
    private val secondCapture: Any?,
) : DialogInterface.OnClickListener {

    /**
     * Builds a kind 1 listener, placing codes first and the fragment second to match that branch's
     * casts.
     */
    constructor(
        owner: AuthFragment,
        codes: Array<String>,
    ) : this(1, codes, owner)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {

            // Send a password reset e-mail to the typed address
            0 -> {
                val owner = secondCapture as AuthFragment

                val email = (firstCapture as EditText)
                    .text.toString().trim()

                // A blank address closes the dialog without a request or a message.
                if (email.isNotEmpty()) {

                    val errorAction =
                        ErrorToastCallback(owner)

                    // Both outcomes go through wrappers around the same ErrorToastCallback; the
                    // cast to (Any?, Any?) -> Unit succeeds because function types are erased, but
                    // the callback still expects a Boolean and a String when called.
                    AccountManager.auth
                        .sendPasswordResetEmail(email)
                        .addOnSuccessListener(
                            FunctionSuccessListener(
                                NicknameLookupCallback(errorAction as (Any?, Any?) -> Unit, 1),
                                28,
                            ),
                        )
                        .addOnFailureListener(
                            PairFailureDispatcher(
                                errorAction as (Any?, Any?) -> Unit,
                                1,
                            ),
                        )
                }
            }

            // Pick a country code on the login screen
            1 -> {
                val owner = secondCapture as AuthFragment
                @Suppress("UNCHECKED_CAST")
                val codes = firstCapture as Array<String>

                // which is the tapped row index, so codes must follow the order of the listed
                // items; which = 2 stores codes[2].
                val code = codes[which]
                owner.countryCode = code
                owner.btnCountryCode.text = code
            }

            // Pick a country code on the login-method screen
            2 -> {
                val owner = firstCapture as LoginMethodFragment
                @Suppress("UNCHECKED_CAST")
                val codes = secondCapture as Array<String>

                val code = codes[which]
                owner.countryCode = code
                owner.btnCountryCode.text = code
            }

            // Remove the group at the holder's position
            3 -> {
                val holder = firstCapture as GroupViewHolder
                val owner = secondCapture as GroupListAdapter

                // bindingAdapterPosition is -1 once the holder is unbound, and the size check
                // skips a row the list no longer holds.
                val position = holder.bindingAdapterPosition

                if (
                    position != -1 &&
                    position < owner.groups.size
                ) {

                    owner.groups.removeAt(position)
                    owner
                        .notifyItemRemoved(position)

                    owner.onSelect?.invoke()
                }
            }

            // Remove the group and delete its stored documents
            else -> {
                val holder = firstCapture as GroupViewHolder2
                val owner = secondCapture as GroupListAdapter2

                val position = holder.bindingAdapterPosition

                if (
                    position != -1 &&
                    position < owner.groups.size
                ) {

                    // The group is read before removal because its name keys both documents
                    // deleted below.
                    val group = owner.groups[position]

                    owner.groups.removeAt(position)
                    owner
                        .notifyItemRemoved(position)

                    owner
                        .onGroupSelected
                        ?.invoke()

                    FirebaseFirestore
                        .getInstance()
                        .run {

                            // Both deletes run without listeners, so the row is already gone
                            // whatever their outcome.
                            collection("groups")
                                .document(group.name)
                                .delete()

                            collection("vibrate_groups")
                                .document(group.name)
                                .delete()
                        }
                }
            }
        }
    }
}
