/*
 * Handles the buttons of the group history pager and the group settings form with one listener
 * class. Two public constructors pack their arguments into the same nine generic fields, and
 * actionType decides how onClick casts them back. Types 0 and 1 reload history one page back or
 * forward. Any other type checks the PIN and writes the settings to Firestore in two chained
 * steps.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.madeinwe.vibclient.R

/**
 * Fields are reused across both modes, so their names fit neither case. The casts in onClick are
 * the only record of which argument each field holds, so a constructor change must be matched
 * there.
 */
class GroupFormClickListener private constructor(
    private val actionType: Int, // 0 is Previous, 1 is Next, otherwise Save
    private val target: Any,
    private val firstView: View,
    private val name: String,
    private val textView: TextView,
    private val secondView: View,
    private val extra: Any,
    private val keyCallback: KeyEvent.Callback,
    private val owner: Any
) : View.OnClickListener {
    /**
     * History mode stores container, empty view, list layout, the two buttons and the page label
     * in that order, so onClick can hand them back to loadHistory in the same order.
     */
    constructor(
        fragment: GroupHistoryDialog,
        container: LinearLayout,
        name: String,
        emptyView: TextView,
        listLayout: LinearLayout,
        previousBtn: Button,
        nextBtn: Button,
        pageLabel: TextView,
        actionType: Int
    ) : this(
        actionType, fragment, container, name, emptyView, listLayout, previousBtn, nextBtn, pageLabel
    )

    /**
     * Save mode fixes actionType at 2 and stores its arguments as follows: the PIN field in
     * target, the password in firstView, the admin password in secondView, the description in
     * textView, the context in extra and the AlertDialog in keyCallback. The dialog fits
     * keyCallback because a dialog is a KeyEvent.Callback.
     */
    constructor(
        pinField: EditText,
        passField: EditText,
        adminPassField: EditText,
        descField: EditText,
        fragment: GroupDialogFragment,
        groupName: String,
        context: Context,
        dialog: AlertDialog
    ) : this(
        2, pinField, passField, groupName, descField, adminPassField, context, dialog, fragment
    )

    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                // Previous page
                val historyDialog = target as GroupHistoryDialog
                // The new page is counted from the dialog's current pageIndex, which
                // MessagePageLoader sets only after a non-empty page has loaded.
                val newIndex = historyDialog.pageIndex - 1
                GroupHistoryDialog.loadHistory(
                    historyDialog,
                    firstView as LinearLayout,
                    name,
                    textView,
                    secondView as LinearLayout,
                    extra as Button,
                    keyCallback as Button,
                    owner as TextView,
                    newIndex
                )
            }
            1 -> {
                // Next page
                val historyDialog = target as GroupHistoryDialog
                val newIndex = historyDialog.pageIndex + 1
                GroupHistoryDialog.loadHistory(
                    historyDialog,
                    firstView as LinearLayout,
                    name,
                    textView,
                    secondView as LinearLayout,
                    extra as Button,
                    keyCallback as Button,
                    owner as TextView,
                    newIndex
                )
            }
            else -> {
                // Save group settings
                val dialog = owner as GroupDialogFragment
                val context = extra as Context
                val pinField = target as EditText
                // Only the PIN is trimmed; the passwords and description are saved exactly as
                // typed.
                val newPin = pinField.text.toString().trim()
                val newPass = (firstView as EditText).text.toString()
                val newAdminPass = (secondView as EditText).text.toString()
                val newDesc = (textView as EditText).text.toString()

                // An empty PIN sets an error on the field and returns before any write.
                if (newPin.isEmpty()) {
                    pinField.error = dialog.getString(R.string.text_enterpin)
                    return
                }
                // A non-empty admin password marks the group as super master.
                val isMaster = newAdminPass.length > 0
                val firestore = dialog.db
                // The PIN update in vibrate_groups runs only after the groups update succeeds. A
                // failure in either step reaches the toast failure listener and skips the success
                // handler.
                firestore.collection("groups").document(name)
                    .update("pass", newPass, "adminpass", newAdminPass, "desc", newDesc, "isSuperMaster", isMaster)
                    .onSuccessTask { firestore.collection("vibrate_groups").document(name).update("pin", newPin) }
                    .addOnSuccessListener(FunctionSuccessListener(DialogResultHandler(dialog, context, keyCallback as AlertDialog, 0), 3))
                    .addOnFailureListener(ToastFailureListener(dialog, context))
            }
        }
    }
}
