/*
 * Reacts to each snapshot of the connected group's document. When "vibrate" is false or missing it
 * cancels the shared vibrator. When it is true and the timestamp differs from owner.lastUpdate, it
 * records the timestamp and starts a vibration using the document's duration and style, or the
 * user's saved ones if defaults are turned off. It then shows the message and a toast.
 */
package app.account

import android.content.Context
import android.widget.Toast
import app.AppState
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

class VibrateSnapshotListener(
    private val owner: GroupClientFragment
) : EventListener<DocumentSnapshot> {

    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // Errors, missing snapshots and detached fragments are ignored without changing any state.
        if (error != null || value == null || !owner.isAdded) return
        val active = value.getBoolean("vibrate") ?: false
        if (!active) {
            if (owner.context != null) {
                AppState.vibrator?.cancel()
                AppState.vibrator = null
            }
            return
        }
        val ts = value.getLong("timestamp") ?: 0L
        // A repeat snapshot with the same timestamp does not restart the vibration; a missing
        // timestamp counts as 0.
        if (ts == owner.lastUpdate) return
        owner.lastUpdate = ts
        // The document's values default to 5 seconds and style 0 when missing.
        var duration = (value.getLong("duration") ?: 5L).toInt()
        var style = (value.getLong("style") ?: 0L).toInt()
        val msg = value.getString("msg") ?: ""
        val _uPrefs = owner.requireContext().getSharedPreferences(owner.prefsName, Context.MODE_PRIVATE)
        val _uUseDefault = _uPrefs.getBoolean(owner.vibrateKey, true)
        // With the default switch off, the user's saved duration and style replace the document's
        // values.
        if (!_uUseDefault) {
            duration = _uPrefs.getInt(owner.durationKey, 5)
        }
        if (!_uUseDefault) {
            style = _uPrefs.getInt(owner.styleKey, 0)
        }
        val ctx = owner.context
        if (ctx != null) {
            AppState.startVibration(ctx, duration, style)
        }
        owner.messageText.text = msg
        Toast.makeText(owner.requireContext(), owner.getString(R.string.msg_updated), Toast.LENGTH_SHORT).show()
    }
}
