/*
 * Appends an entry holding msg and the device's current time to the history subcollection of ref,
 * ignoring the argument it is invoked with.
 */
package app.account

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference

class AddHistoryAction(private val ref: DocumentReference, private val msg: String) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        ref.collection("history").add(mapOf("message" to msg, "timestamp" to Timestamp.now()))
    }
}
