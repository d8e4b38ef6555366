/*
 * Shows a seek bar's position as a seconds label and stores that value, either in the fragment's
 * pageLimit (mode 0) or in a shared IntRef (any other mode).
 */
package app.group

import android.widget.SeekBar
import android.widget.TextView

internal class SeekBarLabelListener(
    private val target: Any,
    private val label: TextView,
    private val mode: Int
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress is shifted by one so the lowest position means 1, not 0. For example, progress
        // 4 stores 5 and shows "5s".
        val value = progress + 1
        when (mode) {
            0 -> {
                (target as GroupDialogFragment).pageLimit = value
                label.text = "${value}s"
            }
            else -> {
                (target as kotlin.jvm.internal.Ref.IntRef).element = value
                label.text = "${value}s"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
