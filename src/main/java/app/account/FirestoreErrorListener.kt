/*
 * Logs a Firestore failure with a message chosen by kind, then shows a generic error toast.
 */
package app.account

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.madeinwe.vibclient.R

class FirestoreErrorListener(private val owner: MasterGroupsFragment, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                Log.e("MasterFragment", "Firestore check error", e)
                // The isAdded check keeps getString from throwing when the fragment has been
                // detached by the time the failure arrives.
                if (owner.isAdded) Toast.makeText(owner.context, owner.getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
            }
            else -> {
                Log.e("MasterFragment", "Firestore error (groups)", e)
                if (owner.isAdded) Toast.makeText(owner.context, owner.getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
