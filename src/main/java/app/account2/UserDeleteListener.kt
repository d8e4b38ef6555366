/*
 * After a preceding task completes, whether it succeeded or not, deletes the given Firebase user.
 * Success goes through UpdateCallback kind 1, which signs out and resets the role. Failure goes
 * through FailureListener kind 7, which reports REQUIRES_RELOGIN when Firebase needs a fresh
 * sign-in.
 */
package app.account2

import app.group.FunctionSuccessListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser

class UserDeleteListener(
    private val user: FirebaseUser,
    private val onSuccess: () -> Unit,
    private val onFailure: (Any?) -> Unit,
) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        val deletingUser = user
        val success = onSuccess
        val failure = onFailure
        val deleteTask = deletingUser.delete()
        val updateCallback = UpdateCallback(success, 1)
        deleteTask
            .addOnSuccessListener(FunctionSuccessListener(updateCallback, 24))
            .addOnFailureListener(FailureListener(failure, 7))
    }
}
