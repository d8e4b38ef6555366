/*
 * Ownership transfer result, ignored once the fragment is detached: success shows the done toast
 * and closes the dialog, and failure shows the error toast and leaves the dialog open.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast

class TransferOwnerCallback(
    private val fragment: GroupDialogFragment,
    private val context: Context,
    private val dialog: AlertDialog,
    private val kind: Int
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!fragment.isAdded) return
        if (success) {
            Toast.makeText(context, fragment.getString(R.string.common_21), Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            Toast.makeText(context, fragment.getString(R.string.common_1000), Toast.LENGTH_SHORT).show()
        }
    }
}
