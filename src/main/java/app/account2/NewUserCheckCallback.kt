/*
 * Runs after an authentication step that produced an AuthResult and decides whether a user profile
 * must be created before success is reported. Kind 0, kind 2 and any other kind create the profile
 * only when the result marks the user as new, and otherwise call onSuccess directly. Kind 1 always
 * creates the profile.
 */
package app.account2

import com.google.firebase.auth.AuthResult

class NewUserCheckCallback(
    private val onSuccess: () -> Unit,
    private val onError: (Any?) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                if ((value as AuthResult).additionalUserInfo?.isNewUser == true) {
                    AccountManager.createUserProfile(onSuccess, onError)
                } else onSuccess.invoke()
            }
            1 -> {
                (value as AuthResult)
                // The verification email is sent without waiting for or checking its result, and
                // nothing is sent when there is no current user.
                AccountManager.auth.currentUser?.sendEmailVerification()
                AccountManager.createUserProfile(onSuccess, onError)
            }
            2 -> {
                if ((value as AuthResult).additionalUserInfo?.isNewUser == true) {
                    AccountManager.createUserProfile(onSuccess, onError)
                } else onSuccess.invoke()
            }
            else -> {
                if ((value as AuthResult).additionalUserInfo?.isNewUser == true) {
                    AccountManager.createUserProfile(onSuccess, onError)
                } else onSuccess.invoke()
            }
        }
    }
}
