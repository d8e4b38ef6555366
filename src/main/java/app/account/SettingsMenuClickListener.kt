/*
 * Runs the three GroupClientFragment menu actions chosen by kind: 0 opens the join dialog, 1
 * leaves the group, and any other kind opens group settings. The settings dialog reads stored
 * values, shows them in a switch, seek bar and spinner, and mirrors changes into Ref.IntRef
 * holders through listeners. Only the OK button writes them back, through
 * SaveSettingsClickListener, so Cancel or closing the dialog leaves the stored settings unchanged.
 */
package app.account

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.group.DismissClickListener
import app.group.SeekBarLabelListener
import app.ui.handlers.SpinnerSelectionListener
import kotlin.jvm.internal.Ref

class SettingsMenuClickListener(
    private val owner: GroupClientFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dlgView = LayoutInflater.from(owner.context)
                    .inflate(R.layout.dialog_join_group, null)
                val dlg = AlertDialog.Builder(owner.requireContext())
                    .setView(dlgView).create()
                val nameField = dlgView.findViewById<EditText>(R.id.editGroupName)
                val pinField  = dlgView.findViewById<EditText>(R.id.editGroupPin)
                // Confirm and close are view buttons, not dialog buttons, so the dialog closes
                // only when a listener calls dismiss.
                val btnConfirm = dlgView.findViewById<Button>(R.id.btnConfirm)
                dlgView.findViewById<ImageButton>(R.id.btnClose)
                    .setOnClickListener(DismissClickListener(dlg, 1))
                // DialogClickListener validates the input, enforces the limit and decides whether
                // to dismiss.
                btnConfirm.setOnClickListener(DialogClickListener(owner, dlg, nameField, pinField))
                dlg.show()
            }
            1 -> owner.leaveGroup()
            else -> {
                // A detached fragment has no context, so the settings dialog is not opened.
                val context = owner.context ?: return
                val _prefs = context.getSharedPreferences(owner.prefsName, Context.MODE_PRIVATE)
                // The stored flag defaults to true; checked means the default vibration is used
                // and the custom panel is hidden.
                val _vibrateOff = _prefs.getBoolean(owner.vibrateKey, true)
                val _duration   = _prefs.getInt(owner.durationKey, 5)
                val _style      = _prefs.getInt(owner.styleKey, 0)

                val _gDlgView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_group_settings, null)
                val _switchDefault = _gDlgView.findViewById<Switch>(R.id.switchDefault)
                val _seekPanel     = _gDlgView.findViewById<View>(R.id.seekPanel)

                _switchDefault.isChecked    = _vibrateOff
                // The initial visibility has to be set here because the check listener only reacts
                // to later changes.
                _seekPanel.visibility       = if (_vibrateOff) View.GONE else View.VISIBLE

                _switchDefault.setOnCheckedChangeListener(VisibilityCheckListener(_seekPanel, 0))

                val _seekDuration = _gDlgView.findViewById<SeekBar>(R.id.seekDuration)
                val _labelDur     = _gDlgView.findViewById<TextView>(R.id.labelDuration)
                // Duration is clamped to 1..10 and the seek bar is zero-based: a stored 5 gives
                // progress 4 and label "5s", and a stored 0 becomes 1 with progress 0.
                val _savedDur     = _duration.coerceIn(1, 10)
                _seekDuration.progress = _savedDur - 1
                _labelDur.text         = "${_savedDur}s"
                // The holder starts at the clamped value, so pressing OK without moving the bar
                // saves a value in range.
                val _selDur = Ref.IntRef().also { it.element = _savedDur }
                _seekDuration.setOnSeekBarChangeListener(SeekBarLabelListener(_selDur, _labelDur, 1))

                val _spinnerStyle = _gDlgView.findViewById<Spinner>(R.id.spinnerStyle)
                val _effectNames  = arrayOf(
                    owner.getString(R.string.effect_pulse),
                    owner.getString(R.string.effect_vibrate),
                    owner.getString(R.string.effect_beat),
                    owner.getString(R.string.effect_noise)
                )
                val _spinAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, _effectNames)
                _spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                _spinnerStyle.adapter  = _spinAdapter
                // Selection is clamped to 0..3, matching the four effect names.
                _spinnerStyle.setSelection(_style.coerceIn(0, 3))
                val _selStyle = Ref.IntRef().also { it.element = _style }
                // SpinnerSelectionListener updates this holder as the user picks an effect.
                _spinnerStyle.onItemSelectedListener = SpinnerSelectionListener(_selStyle, 2)

                AlertDialog.Builder(context)
                    .setTitle(owner.getString(R.string.group_settings_title))
                    .setView(_gDlgView)
                    .setPositiveButton(android.R.string.ok,
                        SaveSettingsClickListener(_prefs, owner, _switchDefault, _selDur, _selStyle))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        }
    }
}
