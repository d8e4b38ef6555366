package app.account

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.chip.Chip

class VisibilityCheckListener(
    private val target: View,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> target.visibility = if (isChecked) View.GONE else View.VISIBLE
            // Forwards the change to the listener held by the chip
            else -> (target as Chip).p?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
