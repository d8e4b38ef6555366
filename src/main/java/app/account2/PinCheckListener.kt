/*
 * Compares the pin stored in a Firestore document snapshot with the entered pin. An error or a
 * missing document goes to onFailure, and a match calls onSuccess. A mismatch first removes and
 * clears the shared AppState.groupListener, then calls onWrongPin.
 */
package app.account2

import app.account.ConnectionStateCallback
import app.group.ResultHandler
import app.AppState
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

class PinCheckListener(
    private val onFailure: ResultHandler,
    private val pin: String,
    private val onSuccess: ConnectionStateCallback,
    private val onWrongPin: ConnectionStateCallback
) : EventListener<DocumentSnapshot?> {
    override fun onEvent(snap: DocumentSnapshot?, err: FirebaseFirestoreException?) {
        if (err != null || snap == null || !snap.exists()) {
            onFailure("Erreur ou groupe inexistant.")
            return
        }
        val savedPin = snap.getString("pin") ?: ""
        val isGroup  = snap.getBoolean("group") ?: false
        // A document whose group flag is absent or false returns here, so none of the callbacks
        // run for it.
        if (!isGroup) return
        if (savedPin == pin) onSuccess() else {
            AppState.groupListener?.remove()
            AppState.groupListener = null
            onWrongPin()
        }
    }
}
