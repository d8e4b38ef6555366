/*
 * When the preceding task completes, whatever its outcome, hands the Google sign-in intent to the
 * callback, and throws if googleSignInClient is null.
 */
package app.account2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SignInIntentListener(private val callback: (Any?) -> Unit) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        callback.invoke(AccountManager.googleSignInClient!!.signInIntent)
    }
}
