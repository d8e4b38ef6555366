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
                fragment.cancelPendingCallback()
                fragment.db.collection("vibrate_groups").document(groupName).update("vibrate", false)
                    .addOnFailureListener(LogFailureListener(0))
                if (fragment.context != null) {
                    AppState.vibrator?.cancel()
                    AppState.vibrator = null
                }
                if (fragment.isAdded) {
                    Toast.makeText(fragment.context, fragment.getString(2131886514), Toast.LENGTH_SHORT).show()
                }
            }
            // Opens the group settings dialog
            else -> {
                if (fragment.isAdded) {
                    val context = fragment.context
                    if (context != null) {
                        val dialogView = LayoutInflater.from(context).inflate(2131492915, null)
                        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        val titleView = dialogView.findViewById<TextView>(2131296910)
                        val vibrateInput = dialogView.findViewById<EditText>(2131296522)
                        val passInput = dialogView.findViewById<EditText>(2131296521)
                        val adminPassInput = dialogView.findViewById<EditText>(2131296519)
                        val descInput = dialogView.findViewById<EditText>(2131296520)
                        val saveButton = dialogView.findViewById<Button>(2131296400)
                        val closeButton = dialogView.findViewById<ImageButton>(2131296387)
                        val checkInput = dialogView.findViewById<EditText>(2131296536)
                        val checkButton = dialogView.findViewById<Button>(2131296426)
                        val checkResultView = dialogView.findViewById<TextView>(2131296925)
                        val confirmButton = dialogView.findViewById<Button>(2131296425)
                        titleView.text = fragment.getString(2131886207, groupName)
                        fragment.db.collection("groups").document(groupName).get()
                            .addOnSuccessListener(GroupFieldsLambda(fragment, passInput, adminPassInput, descInput, 0))
                        fragment.db.collection("vibrate_groups").document(groupName).get()
                            .addOnSuccessListener(VibrateFieldLambda(0, fragment, vibrateInput))
                        saveButton.setOnClickListener(
                            GroupFormClickListener(
                                vibrateInput, passInput, adminPassInput, descInput,
                                fragment, groupName, context, dialog
                            )
                        )
                        // Shared state between the check and confirm buttons
                        val checkState = kotlin.jvm.internal.Ref.ObjectRef<String?>()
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
