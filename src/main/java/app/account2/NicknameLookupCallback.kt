/*
 * Reports a user lookup to a two-argument callback. Kind 0 takes a query snapshot and passes the
 * id and nickname of its first document, or (null, null) when the query matched nothing. Other
 * kinds report (true, "") for a result with no payload.
 */
package app.account2

import com.google.firebase.firestore.QuerySnapshot

class NicknameLookupCallback(
    private val callback: (Any?, Any?) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val snapshot = (value as QuerySnapshot)
                if (!snapshot.isEmpty) {
                    // Only the first match is used, and nickname is null when the document lacks
                    // that field.
                    callback.invoke(snapshot.documents[0].id, snapshot.documents[0].getString("nickname"))
                } else {
                    callback.invoke(null, null)
                }
            }
            1 -> {
                (value as Void?)
                callback.invoke(true, "")
            }
            else -> {
                (value as Void?)
                callback.invoke(true, "")
            }
        }
    }
}
