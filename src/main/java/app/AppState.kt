package app

import android.content.Context
import android.content.SharedPreferences
import android.os.VibrationEffect
import android.os.Vibrator
import com.google.firebase.firestore.ListenerRegistration

// App-wide state: the client's group listener, the running vibration, the test switch and the preference files.
object AppState {

    var groupListener: ListenerRegistration? = null

    var vibrator: Vibrator? = null

    var showTests: Boolean = false

    fun getPrefs(context: Context, name: String = "app_prefs"): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    // Plays the style's pattern (0 pulse, 1 vibrate, 2 beat, else noise) for `duration` seconds.
    fun startVibration(context: Context, duration: Int, style: Int) {
        vibrator?.cancel()
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        val step = when (style) {
            0 -> longArrayOf(300, 200)
            1 -> longArrayOf(1000, 0)
            2 -> longArrayOf(120, 100, 120, 500)
            else -> longArrayOf(60, 40, 150, 70, 40, 120)
        }
        val timings = mutableListOf(0L)
        var left = duration * 1000L
        while (left > 0) {
            for (t in step) {
                timings.add(minOf(t, maxOf(left, 0L)))
                left -= t
            }
        }
        v.vibrate(VibrationEffect.createWaveform(timings.toLongArray(), -1))
        vibrator = v
    }

    // The sender's phone plays the alert it has just sent.
    fun startCountdown(context: Context, duration: Int, style: Int) {
        startVibration(context, duration, style)
    }
}
