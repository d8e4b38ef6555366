/*
 * Applies the outcome of a group connection attempt to a GroupClientFragment. With kind 0 it
 * records the group as connected, updates the status views and adapter, and listens to the group's
 * document in "vibrate_groups". With any other kind it shows the disconnected state and disables
 * the stop button. Both branches do nothing once the fragment is no longer added.
 */
package app.account

import android.widget.Toast
import app.account2.ClientGroup
import com.google.firebase.firestore.FirebaseFirestore

class ConnectionStateCallback(private val owner: GroupClientFragment, private val group: ClientGroup, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                if (owner.isAdded) {
                    owner.connectedGroup = group.name
                    owner.statusIndicator.setImageResource(R.drawable.bg_status_connected)
                    owner.statusText.text = owner.getString(R.string.status_connected)
                    owner.stopButton.isEnabled = true
                    owner.clientAdapter.setConnected(group.name, true)

                    // The old registration is removed before a new one is added, so only one
                    // snapshot listener feeds this fragment. Without this, joining another group
                    // would leave the previous group's listener still firing.
                    owner.listenerRegistration?.remove()
                    owner.listenerRegistration = null
                    val fs = FirebaseFirestore.getInstance()
                    // The document id is connectedGroup, which was just set to group.name.
                    owner.listenerRegistration = fs.collection("vibrate_groups")
                        .document(owner.connectedGroup)
                        .addSnapshotListener(VibrateSnapshotListener(owner))

                    Toast.makeText(owner.requireContext(), "${group.name} — ${owner.getString(R.string.status_connected)}", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                if (owner.isAdded) {
                    val msg = owner.getString(R.string.status_disconnected)
                    owner.statusIndicator.setImageResource(R.drawable.bg_status_disconnected)
                    owner.statusText.text = msg
                    owner.stopButton.isEnabled = false
                    owner.clientAdapter.setConnected(group.name, false)
                    Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
