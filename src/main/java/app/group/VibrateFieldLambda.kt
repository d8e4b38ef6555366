/*
 * Fills the PIN field from a loaded document's pin, or with empty text when it has none, only
 * while the fragment is attached.
 */
package app.group

import android.widget.EditText
import com.google.firebase.firestore.DocumentSnapshot

internal class VibrateFieldLambda(
    private val mode: Int,
    private val fragment: GroupDialogFragment,
    private val pinInput: EditText
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val snapshot = value as DocumentSnapshot
        if (fragment.isAdded) {
            pinInput.setText(snapshot.getString("pin") ?: "")
        }
    }
}
