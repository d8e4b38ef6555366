/*
 * When run, clears the fragment's pendingCallback so cancelPendingCallback has nothing left to
 * remove, then writes vibrate=false to the document and logs any failure.
 */
package A

import app.group.GroupDialogFragment
import app.group.LogFailureListener
import com.google.firebase.firestore.DocumentReference

class AutoStopRunnable(private val kind: Int, private val owner: Any, private val target: Any) : Runnable {
    override fun run() {
        (owner as GroupDialogFragment).pendingCallback = null
        (target as DocumentReference).update("vibrate", false)
            .addOnFailureListener(LogFailureListener(1))
    }
}
