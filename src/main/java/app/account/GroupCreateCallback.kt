/*
 * Runs once a Firestore group document has been read and decides whether the user may create the
 * group or change its password. If the user is not an admin and the document exists with a
 * different non-empty pass, it only shows a wrong-password toast. Otherwise it adds the group to
 * the fragment's adapter, saves the local list, writes the group document and a vibrate_groups
 * document, and vibrates briefly. Nothing happens if the fragment is no longer added.
 */
package app.account

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import app.account2.AccountManager
import app.account2.GroupItem
import app.account2.VibrateDefaults
import app.group.FunctionSuccessListener
import app.util.getPrefs
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class GroupCreateCallback(
    private val fragment: MasterGroupsFragment,
    private val pass: String,
    private val adminPass: String,
    private val isOffline: Boolean,
    private val groupName: String,
    private val description: String,
    private val pin: String,
    private val groupDoc: DocumentReference,
    private val db: FirebaseFirestore
) : (Any?) -> Unit {

    override fun invoke(snap: Any?) {
        val context = fragment
        val doc = snap as DocumentSnapshot
        if (context.isAdded) {
            val existingPass = doc.getString("pass") ?: ""
            val exists = doc.exists()
            // Admins skip this check, and a missing document or an empty stored pass lets anyone
            // continue.
            if (AccountManager.userRole != "admin" && exists && existingPass.isNotEmpty() && existingPass != pass) {
                Toast.makeText(fragment.context, fragment.getString(R.string.wrong_pass_group), Toast.LENGTH_SHORT).show()
            } else {
                val isSuper = adminPass.isNotEmpty()
                // Offline groups expire 24 hours later: created at 1,000,000 ms, they get
                // 87,400,000 ms. A value of 0 means no expiry, which matches the loader in
                // MasterGroupsFragment.
                val expireAt = if (isOffline) System.currentTimeMillis() + 24 * 60 * 60 * 1000 else 0L
                // This is taken from the snapshot before the write, so an existing document is
                // reported as a password update rather than a new group.
                val isAdding = !exists
                context.groupAdapter.addGroup(GroupItem(groupName, true, pass, isSuper, description, expireAt = expireAt))
                if (!isOffline) {
                    val prefs = context.requireContext().getPrefs("master_groups")
                    // The counter increases only for online groups, and it increases for updates
                    // of existing groups as well.
                    val created = prefs.getInt("groups_created_total", 0) + 1
                    prefs.edit().putInt("groups_created_total", created).apply()
                }
                MasterGroupsFragment.saveGroups(context)
                context.updateEmptyText()
                val msg = if (isAdding) context.getString(R.string.group_added, groupName) else context.getString(R.string.password_updated, groupName)
                val ownerUid = AccountManager.currentUser?.uid ?: ""
                val payload = hashMapOf<String, Any>(
                    "pin" to pin,
                    "pass" to pass,
                    "adminpass" to adminPass,
                    "desc" to description,
                    "isSuperMaster" to isSuper,
                    "ownerUid" to ownerUid
                )
                if (isOffline && expireAt > 0) {
                    // Firestore Timestamp takes whole seconds, so the milliseconds are divided by
                    // 1000 and the remainder is dropped.
                    payload["expireAt"] = Timestamp(expireAt / 1000, 0)
                }
                groupDoc.set(payload)
                    .addOnSuccessListener(FunctionSuccessListener(AddHistoryAction(groupDoc, msg), 10))
                    .addOnFailureListener(FirestoreErrorListener(context, 1))
                val vibDoc = db.collection("vibrate_groups").document(groupName)
                // A new group gets the full default document with this pin; an existing one merges
                // only group, pin and vibrate, so its other fields stay.
                if (isAdding) {
                    val data = VibrateDefaults.DEFAULT_VIBRATE_GROUP_DOC.toMutableMap()
                    data["pin"] = pin
                    vibDoc.set(data)
                } else {
                    vibDoc.set(
                        mapOf("group" to true, "pin" to pin, "vibrate" to false),
                        SetOptions.merge()
                    )
                }
                (context.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
    }
}
