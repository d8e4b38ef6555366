package app.ui.handlers

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.madeinwe.vibclient.SettingsActivity
import f1.j_2

class ViewTouchListener(
    private val target: Any,
    private val listenerType: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (listenerType) {
            0 -> {
                val activity = target as SettingsActivity
                activity.userInteracted = true
                view.performClick()
                return false
            }
            else -> {
                val fragment = target as j_2
                if (event.action == MotionEvent.ACTION_UP) {
                    val elapsed = SystemClock.uptimeMillis() - fragment.o
                    if (elapsed < 0L || elapsed > 300L) {
                        fragment.m = false
                    }
                    fragment.u()
                    fragment.m = true
                    fragment.o = SystemClock.uptimeMillis()
                }
                return false
            }
        }
    }
}
