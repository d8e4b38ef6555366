/*
 * Shows a short network-error toast with the given context when a task fails, but only while the
 * owning fragment is attached; the exception itself is not used.
 */
package app.group

import android.content.Context
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class ToastFailureListener(private val owner: GroupDialogFragment, private val context: Context) : OnFailureListener {

    override fun onFailure(e: Exception) {
        if (owner.isAdded) {
            Toast.makeText(context, owner.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
        }
    }
}
