/*
 * Routes a button inside a ProfileFragment dialog by kind. Kind 0 opens reauthentication, kind 1
 * asks to confirm a provider disconnect, and any other value opens the gallery through the
 * fragment's image picker launcher with Pair(1, 1). Every branch dismisses the current dialog
 * before taking its next step.
 */
package app.account

import android.app.AlertDialog
import android.view.View

class DialogActionClickListener(
    val kind: Int,
    val owner: ProfileFragment,
    val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                dialog.dismiss()
                owner.showReauthDialog()
            }

            1 -> {
                dialog.dismiss()
                val title = owner.getString(R.string.disconnect_confirm_title)
                val message = owner.getString(R.string.disconnect_confirm_message)
                val button = owner.getString(R.string.btn_disconnect)
                // disconnectProvider runs only from the confirm action of this second dialog, so
                // cancelling it leaves the provider linked.
                owner.showConfirmDialog(title, message, button, R.color.border_pulse_4) {
                    owner.disconnectProvider()
                }
            }

            else -> {
                dialog.dismiss()
                ImageUtils.openGallery(owner.imagePickerLauncher, Pair(1, 1))
            }
        }
    }
}
