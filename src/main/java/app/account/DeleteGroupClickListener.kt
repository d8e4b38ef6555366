/*
 * Carries out a confirmed deletion. It deletes the named document from the groups and
 * vibrate_groups Firestore collections and marks the name handled in the shared map. It then
 * removes two child views from the row, shows the badge, and has ProfileFragment refresh the
 * button and status from the map.
 */
package app.account

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore

class DeleteGroupClickListener(
    val name: String,
    val row: LinearLayout,
    val badge: TextView,
    val handled: MutableMap<String, Boolean>,
    val button: Button,
    val statusView: TextView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val database = FirebaseFirestore.getInstance()
        // The deletes are started but not awaited, so the map and views update at once, whatever
        // the result.
        database.collection("groups").document(name).delete()
        database.collection("vibrate_groups").document(name).delete()
        handled.put(name, true)
        // Removing index 1 twice drops the second and third children, because the third shifts
        // into index 1 after the first removal, so the row must hold at least three children.
        row.removeViewAt(1)
        row.removeViewAt(1)
        badge.visibility = View.VISIBLE
        ProfileFragment.applyButtonState(handled, button, statusView)
    }
}
