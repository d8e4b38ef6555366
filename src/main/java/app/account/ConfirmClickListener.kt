package app.account

import android.content.DialogInterface
import m2.NoArgAction

class ConfirmClickListener(
    val onConfirm: NoArgAction,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> onConfirm()
            else -> onConfirm()
        }
    }
}
