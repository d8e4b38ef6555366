/*
 * Click listener that only dismisses its dialog; the clicked view is ignored.
 */
package app.group

import android.app.AlertDialog
import android.view.View

class DismissClickListener(private val dialog: AlertDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
