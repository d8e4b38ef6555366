/*
 * Once a task finishes, this completion handler colours the profile's email line and verification
 * status from a FirebaseUser's isEmailVerified flag. The flag is read at completion whether or not
 * the task succeeded, and only kind 0 does anything.
 */
package app.account

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser

/**
 * kind decides what target and extra must be. Kind 0 expects a ProfileFragment and a FirebaseUser,
 * and a mismatch throws ClassCastException in
 * onComplete.
 */
public class TaskCompleteListener(
    private val kind: Int,
    private val target: Any,
    private val extra: Any
) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        when (kind) {
            0 -> {
                val currentFragment = target as ProfileFragment
                // isAdded guards requireContext and getString, which throw once the fragment is
                // detached, so a completion that arrives late is ignored.
                if (currentFragment.isAdded) {
                    val isVerified = (extra as FirebaseUser).isEmailVerified
                    currentFragment.tvEmail.setTextColor(ContextCompat.getColor(
                        currentFragment.requireContext(),
                        if (isVerified) R.color.primary else R.color.text_hint
                    ))
                    currentFragment.tvEmailStatus.visibility = View.VISIBLE
                    // Verified shows in the primary colour and unverified in the hint colour, on
                    // both the email and the status view.
                    currentFragment.tvEmailStatus.text = if (isVerified) {
                        currentFragment.getString(R.string.email_verified)
                    } else {
                        currentFragment.getString(R.string.email_unverified)
                    }
                    currentFragment.tvEmailStatus.setTextColor(ContextCompat.getColor(
                        currentFragment.requireContext(),
                        if (isVerified) R.color.primary else R.color.text_hint
                    ))
                }
            }
        }
    }
}
