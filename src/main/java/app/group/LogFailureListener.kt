/*
 * Logs a failed Firebase task under a message picked by mode: 0 for a stop, 1 for an auto-stop,
 * and any other value for a sync.
 */
package app.group

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class LogFailureListener(private val mode: Int) : OnFailureListener {
    override fun onFailure(e: java.lang.Exception) {
        when (mode) {
            0 -> Log.e("GroupDialog", "Stop failed", e)
            1 -> Log.e("GroupDialog", "Auto-stop failed", e)
            else -> Log.e("MasterFragment", "Sync from Firestore failed", e)
        }
    }
}
