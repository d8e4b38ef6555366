/*
 * Ignores the task result and calls a no-argument callback, checking only that the result has the
 * expected type. Kinds 2 and 3 expect an AuthResult and throw on null, while the other kinds
 * expect null. Kind 1 also signs the user out and resets userRole to "free" before calling back.
 */
package app.account2

import com.google.firebase.auth.AuthResult

class UpdateCallback(
    private val callback: () -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                (value as Void?)
                callback.invoke()
            }
            1 -> {
                (value as Void?)
                // Sign-out and the role reset happen before the callback, so the callback already
                // sees the signed-out state.
                AccountManager.auth.signOut()
                AccountManager.userRole = "free"
                callback.invoke()
            }
            2 -> {
                (value as AuthResult)
                callback.invoke()
            }
            3 -> {
                (value as AuthResult)
                callback.invoke()
            }
            4 -> {
                (value as Void?)
                callback.invoke()
            }
            5 -> {
                (value as Void?)
                callback.invoke()
            }
            else -> {
                (value as Void?)
                callback.invoke()
            }
        }
    }
}
