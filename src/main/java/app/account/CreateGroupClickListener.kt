/*
 * Validates the new-group form and, if every check passes, reads the groups document named after
 * the group. A successful read goes to GroupCreateCallback with all form values, and a failure
 * goes to FirestoreErrorListener. A failed check shows its message in errorText and returns before
 * the dialog closes, so the user can correct the input.
 */
package app.account

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import app.group.FunctionSuccessListener
import com.madeinwe.vibclient.R

class CreateGroupClickListener(private val nameInput: EditText, private val pinInput: EditText, private val passInput: EditText, private val adminPassInput: EditText, private val descriptionInput: EditText, private val errorText: TextView, private val owner: MasterGroupsFragment, private val isOffline: Boolean, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only the name is trimmed and checked; pin, passwords and description pass on unchanged.
        // For example, "  Team A  " becomes "Team A" with length 6.
        val name = nameInput.text.toString().trim()
        val pin = pinInput.text.toString()
        val pass = passInput.text.toString()
        val adminPass = adminPassInput.text.toString()
        val description = descriptionInput.text.toString()
        val invalidChars = setOf('/', ',', '|')

        if (name.isEmpty()) {
            errorText.text = owner.getString(R.string.error_empty_fields)
            errorText.visibility = View.VISIBLE
            return
        }
        // Validation: name length
        if (name.length > 50) {
            errorText.text = owner.getString(R.string.error_name_too_long)
            errorText.visibility = View.VISIBLE
            return
        }
        // Each character is tested against invalidChars; a '/' would also split the document path
        // built from the name below.
        for (c in name) {
            if (c in invalidChars) {
                errorText.text = owner.getString(R.string.error_name_invalid_chars)
                errorText.visibility = View.VISIBLE
                return
            }
        }

        // The duplicate check is an exact, case-sensitive match against the adapter's groups, so
        // with "Team" listed, "team" still passes.
        if (owner.groupAdapter.groups.any { g -> g.name == name }) {
            errorText.text = owner.getString(R.string.error_group_exists)
            errorText.visibility = View.VISIBLE
            return
        }

        errorText.visibility = View.GONE

        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("groups").document(name)
        docRef.get().addOnSuccessListener(FunctionSuccessListener(GroupCreateCallback(owner, pass, adminPass, isOffline, name, description, pin, docRef, db), 8))
            .addOnFailureListener(FirestoreErrorListener(owner, 0))

        // The dialog closes as soon as the read starts, not when it finishes, so later failures
        // surface as a toast rather than in errorText.
        dialog.dismiss()
    }
}
