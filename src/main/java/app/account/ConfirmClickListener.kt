/*
 * Turns a callback into a dialog button listener that runs onConfirm on any click, whatever kind
 * or button.
 */
package app.account

import android.content.DialogInterface

class ConfirmClickListener(
    val onConfirm: () -> Unit,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> onConfirm()
            else -> onConfirm()
        }
    }
}
