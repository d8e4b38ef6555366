/*
 * Routes spinner selections by listenerType. Type 0 switches the app language from the settings
 * screen, type 1 stores the position on a GroupDialogFragment, and type 2 writes it into an IntRef
 * shared with whoever created the listener.
 */
package app.ui.handlers

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import app.group.GroupDialogFragment
import com.madeinwe.vibclient.MainActivity
import com.madeinwe.vibclient.SettingsActivity
import kotlin.jvm.internal.Ref

class SpinnerSelectionListener(
    private val target: Any,
    private val listenerType: Int
) : AdapterView.OnItemSelectedListener {
    private fun ignoreSpinnerSelectionA(view: AdapterView<*>?) { }

    private fun ignoreSpinnerSelectionB(view: AdapterView<*>?) { }

    override fun onItemSelected(parent: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
        when (listenerType) {
            0 -> {
                val settings = target as SettingsActivity
                // userInteracted is set by ViewTouchListener on touch, so selection callbacks that
                // fire before the user touches the spinner, such as the one on setup, do not
                // restart the app.
                if (settings.userInteracted) {
                    val code = settings.langCodes.getOrNull(position)
                    // Picking the current language, or an index past langCodes, does nothing.
                    if (code != null && code != settings.currentLang) {
                        settings.prefs.edit().putString("lang_code", code).apply()
                        val intent = Intent(settings, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        settings.startActivity(intent)
                        settings.finish()
                    }
                }
            }
            1 -> {
                val dialog = target as GroupDialogFragment
                dialog.loadedCount = position
            }
            2 -> {
                val selectedIndex = target as Ref.IntRef
                selectedIndex.element = position
            }
        }
    }

    /**
     * Clearing the selection leaves the last stored value in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
