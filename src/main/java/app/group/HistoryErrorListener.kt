/*
 * Failure listener for the group dialog's Firestore tasks. It logs the exception under the
 * "GroupDialog" tag and, while the fragment is attached, shows a short network-error toast. The
 * mode changes only the log text: 0 for a vibrate write, anything else for history loading.
 */
package app.group

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class HistoryErrorListener(private val owner: GroupDialogFragment, private val mode: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        val fragment = owner
        when (mode) {
            0 -> {
                Log.e("GroupDialog", "Firestore error on vibrate", e)
                    // getString needs an attached fragment, so the toast is skipped once the
                    // fragment has been removed.
                    if (fragment.isAdded) {
                        Toast.makeText(fragment.context, fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                    }
            }

            else -> {
                Log.e("GroupDialog", "Error loading history", e)
                                    if (fragment.isAdded) {
                        Toast.makeText(fragment.context, fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }
}
