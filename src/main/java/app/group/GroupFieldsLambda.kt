/*
 * A success callback with two unrelated jobs chosen by mode, and its constructor arguments are
 * cast to different types in each mode. Mode 0 receives a group document and copies its pass,
 * adminpass and desc strings into three EditText views. It uses an empty string for any missing
 * field and does nothing once the fragment is detached. Any other mode changes a Firebase user's
 * password to the given string and attaches success and failure listeners to that task.
 */
package app.group

import android.widget.EditText
import com.google.firebase.auth.FirebaseUser
import app.account2.FailureListener
import app.account2.SuccessListener
import app.account2.UpdateCallback

internal class GroupFieldsLambda(
    private val target: Any,
    private val passValue: Any,
    private val callback: Any,
    private val failureListener: Any,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val snapshot = value as com.google.firebase.firestore.DocumentSnapshot
                if ((target as GroupDialogFragment).isAdded) {
                    val pass = snapshot.getString("pass") ?: ""
                    (passValue as EditText).setText(pass)

                    val adminPass = snapshot.getString("adminpass") ?: ""
                    (callback as EditText).setText(adminPass)

                    val desc = snapshot.getString("desc") ?: ""
                    (failureListener as EditText).setText(desc)
                }
            }
            else -> {
                // Here target must be a FirebaseUser and passValue a String, or the casts throw.
                val task = (target as FirebaseUser)
                    .updatePassword(passValue as String)
                (callback as () -> Unit)
                    .let { cb ->
                        task.addOnSuccessListener(SuccessListener(UpdateCallback(cb, 6), 10))
                    }
                task.addOnFailureListener(FailureListener(failureListener as (Any?) -> Unit, 17))
            }
        }
    }
}
