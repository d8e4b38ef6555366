/*
 * Completion callback for a settings save: shows the saved toast only while the fragment is
 * attached, then dismisses the dialog whatever value arrives.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast

class DialogResultHandler(
    private val fragment: GroupDialogFragment,
    private val context: Context,
    private val dialog: AlertDialog,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (fragment.isAdded) {
            Toast.makeText(context, fragment.getString(R.string.group_settings_saved), Toast.LENGTH_SHORT).show()
        }
        dialog.dismiss()
    }
}
