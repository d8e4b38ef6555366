/*
 * Adapts a raw task result into what the caller's callback expects, chosen by kind. Kind 0 maps a
 * query snapshot to its document ids in result order, kind 1 drops a string and reports null, and
 * every other kind reports true.
 */
package app.account2

import com.google.firebase.firestore.QuerySnapshot

class GroupQueryCallback(
    private val callback: (Any?) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> callback.invoke(
                (value as QuerySnapshot).documents
                    .map {
                        it.id
                    },
            )
            1 -> {
                (value as String)
                callback.invoke(null)
            }
            2 -> {
                (value as Void?)
                callback.invoke(true)
            }
            3 -> {
                (value as Void?)
                callback.invoke(true)
            }
            4 -> {
                (value as Void?)
                callback.invoke(true)
            }
            else -> {
                (value as Void?)
                callback.invoke(true)
            }
        }
    }
}
