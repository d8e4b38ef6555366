/*
 * Handles the two group action buttons, chosen by mode. Mode 0 stops a running group vibration
 * both remotely, by clearing the vibrate flag in Firestore, and locally, through the shared
 * AppState vibrator. Any other mode builds the group settings dialog. It starts two Firestore
 * reads that fill the form asynchronously, wires the save, owner check, owner confirm and close
 * buttons to their own listeners, and shows the dialog. The reads' callbacks run after this click
 * handler returns, so the fields fill in after the dialog is already shown.
 */
package app.group

import app.AppState
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

internal class GroupActionListener(
    private val fragment: GroupDialogFragment,
    private val groupName: String,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            // Stops the group's vibration
            0 -> {
                // The fragment's pending callback is cancelled before the remote update starts,
                // whether or not that update later succeeds.
                fragment.cancelPendingCallback()
                // Only the vibrate field is changed. A failure is logged as "Stop failed", and
                // nothing else reacts to it.
                fragment.db.collection("vibrate_groups").document(groupName).update("vibrate", false)
                    .addOnFailureListener(LogFailureListener(0))
                if (fragment.context != null) {
                    // The vibrator is cancelled and the global reference is cleared together. A
                    // second stop then finds null, and the ?. call does nothing.
                    AppState.vibrator?.cancel()
                    AppState.vibrator = null
                }
                // isAdded guards getString, which needs the fragment to be attached to an
                // activity.
                if (fragment.isAdded) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.vibration_stopped), Toast.LENGTH_SHORT).show()
                }
            }
            // Opens the group settings dialog
            else -> {
                if (fragment.isAdded) {
                    val context = fragment.context
                    if (context != null) {
                        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_group_edit, null)
                        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
                        // A transparent window background lets the inflated layout's own
                        // background show instead of the default dialog frame.
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        val titleView = dialogView.findViewById<TextView>(R.id.edit_title)
                        val pinInput = dialogView.findViewById<EditText>(R.id.edit_pin)
                        val passInput = dialogView.findViewById<EditText>(R.id.edit_pass)
                        val adminPassInput = dialogView.findViewById<EditText>(R.id.edit_admin_pass)
                        val descInput = dialogView.findViewById<EditText>(R.id.edit_desc)
                        val saveButton = dialogView.findViewById<Button>(R.id.edit_save)
                        val closeButton = dialogView.findViewById<ImageButton>(R.id.edit_close)
                        val checkInput = dialogView.findViewById<EditText>(R.id.edit_owner_search)
                        val checkButton = dialogView.findViewById<Button>(R.id.edit_owner_check)
                        val checkResultView = dialogView.findViewById<TextView>(R.id.edit_owner_result)
                        val confirmButton = dialogView.findViewById<Button>(R.id.edit_owner_confirm)
                        titleView.text = fragment.getString(R.string.group_edit_title, groupName)
                        // The two reads run independently. Each callback fills only its own
                        // fields, so either one may finish first or fail without affecting the
                        // other.
                        fragment.db.collection("groups").document(groupName).get()
                            .addOnSuccessListener(GroupFieldsLambda(fragment, passInput, adminPassInput, descInput, 0))
                        fragment.db.collection("vibrate_groups").document(groupName).get()
                            .addOnSuccessListener(VibrateFieldLambda(0, fragment, pinInput))
                        // The save listener receives the EditText views rather than their text.
                        // Whatever they hold when save is pressed, including user edits made after
                        // the reads filled them, is therefore reachable from it.
                        saveButton.setOnClickListener(
                            GroupFormClickListener(
                                pinInput, passInput, adminPassInput, descInput,
                                fragment, groupName, context, dialog
                            )
                        )
                        // Shared state between the check and confirm buttons
                        val checkState = kotlin.jvm.internal.Ref.ObjectRef<String?>()
                        // The same checkState instance goes to both the check and confirm
                        // listeners, and it starts out holding null. A value stored through it by
                        // one listener is what the other one sees.
                        checkButton.setOnClickListener(
                            AccountActionListener(checkInput, checkResultView, confirmButton, fragment, checkState, context)
                        )
                        confirmButton.setOnClickListener(
                            DialogActionListener(checkState, groupName, fragment, context, dialog, 0)
                        )
                        closeButton.setOnClickListener(DismissClickListener(dialog, 0))
                        dialog.show()
                    }
                }
            }
        }
    }
}
