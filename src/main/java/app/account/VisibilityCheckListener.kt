/*
 * Toggles a view from a compound button: kind 0 hides the target when checked and shows it when
 * unchecked; other kinds do nothing.
 */
package app.account

import android.view.View
import android.widget.CompoundButton

class VisibilityCheckListener(
    private val target: View,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> target.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
    }
}
