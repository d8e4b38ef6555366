/*
 * Saves the group settings dialog to SharedPreferences when OK is pressed. It takes the switch
 * state and the duration and style held in Ref.IntRef holders, which the dialog's listeners update
 * while it is open.
 */
package app.account

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Switch
import kotlin.jvm.internal.Ref

class SaveSettingsClickListener(
    private val prefs: SharedPreferences,
    private val owner: GroupClientFragment,
    private val switchView: Switch,
    private val selDuration: Ref.IntRef,
    private val selStyle: Ref.IntRef
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // apply() writes the three values together in one edit without blocking the click.
        prefs.edit()
            .putBoolean(owner.vibrateKey, switchView.isChecked)
            .putInt(owner.durationKey, selDuration.element)
            .putInt(owner.styleKey, selStyle.element)
            .apply()
    }
}
