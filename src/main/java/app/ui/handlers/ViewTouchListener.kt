/*
 * Marks the settings screen as touched by the user, which SpinnerSelectionListener checks before
 * acting on a language pick; other listener types do nothing.
 */
package app.ui.handlers

import android.view.MotionEvent
import android.view.View
import com.madeinwe.vibclient.SettingsActivity

class ViewTouchListener(
    private val target: Any,
    private val listenerType: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (listenerType) {
            0 -> {
                val activity = target as SettingsActivity
                activity.userInteracted = true
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after the click on release.
                if (event.action == MotionEvent.ACTION_UP) view.performClick()
                return false
            }
            else -> {
                return false
            }
        }
    }
}
