/*
 * Resolves a user to an (id, nickname) pair through fallback lookups in the users collection. The
 * default kind handles a single document snapshot, and if that document does not exist it queries
 * for a matching email and chains to kind 0. When the email query is empty, kind 0 queries by
 * phone and lets NicknameLookupCallback report the first match or (null, null). A failure of
 * either query also reports (null, null).
 */
package app.account2

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

class UserLookupCallback(
    private val callback: (Any?, Any?) -> Unit,
    private val value: String,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * The parameter value shadows the constructor property, so this.value is the string searched
     * for in both fallback queries.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val snapshot = (value as QuerySnapshot)
                if (!snapshot.isEmpty) {
                    callback.invoke(snapshot.documents[0].id, snapshot.documents[0].getString("nickname"))
                } else AccountManager.firestore.collection("users")
                    .whereEqualTo("phone", this.value)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(SuccessListener(NicknameLookupCallback(callback, 0), 6))
                    .addOnFailureListener(PairFailureDispatcher(callback, 4))
            }
            else -> {
                val snapshot = (value as DocumentSnapshot)
                if (snapshot.exists()) {
                    callback.invoke(snapshot.id, snapshot.getString("nickname"))
                } else AccountManager.firestore.collection("users")
                    .whereEqualTo("email", this.value)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(SuccessListener(UserLookupCallback(callback, this.value, 0), 5))
                    .addOnFailureListener(PairFailureDispatcher(callback, 3))
            }
        }
    }
}
