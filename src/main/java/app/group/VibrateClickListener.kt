/*
 * Handles two clicks in the group dialog, chosen by constructor: sending a vibrate signal to a
 * group (mode 0) and confirming deletion of a history entry (mode 1). Sending merges fields into
 * the group's vibrate_groups document. On success it hands the message and list views to the
 * fragment's recordHistory. Deletion shows a yes/no dialog whose positive button runs
 * DeleteHistoryListener with the entry's snapshot. Both keep the list, paging buttons and status
 * views so the follow-up step can refresh the history.
 */
package app.group

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions

class VibrateClickListener : View.OnClickListener {

    private val mode: Int
    private val owner: GroupDialogFragment
    /**
     * Holds the group name in mode 0 and the message text in mode 1.
     */
    private val name: String
    /**
     * Holds the message EditText in mode 0 and the group name in mode 1.
     */
    private val input: Any
    /**
     * Holds the source View in mode 0 and the history entry's DocumentSnapshot in mode 1.
     */
    private val extra: Any
    private val list: LinearLayout
    private val prevButton: Button
    private val nextButton: Button
    private val pageView: TextView
    private val statusView: TextView
    private val controls: LinearLayout

    constructor(owner: GroupDialogFragment, msg: String, groupName: String, snapshot: DocumentSnapshot, list: LinearLayout, prevButton: Button, nextButton: Button, pageView: TextView, statusView: TextView, controls: LinearLayout) {
        this.mode        = 1
        this.owner       = owner
        this.name        = msg
        this.input       = groupName
        this.extra       = snapshot
        this.list        = list
        this.prevButton  = prevButton
        this.nextButton  = nextButton
        this.pageView    = pageView
        this.statusView  = statusView
        this.controls    = controls
    }

    constructor(messageInput: EditText, owner: GroupDialogFragment, groupName: String, sourceView: View, list: LinearLayout, prevButton: Button, nextButton: Button, pageView: TextView, statusView: TextView, controls: LinearLayout) {
        this.mode        = 0
        this.input       = messageInput
        this.owner       = owner
        this.name        = groupName
        this.extra       = sourceView
        this.list        = list
        this.prevButton  = prevButton
        this.nextButton  = nextButton
        this.pageView    = pageView
        this.statusView  = statusView
        this.controls    = controls
    }

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragment = owner
                val groupName = name
                // An empty input falls back to the default message. Nothing is trimmed, so a
                // space-only message is sent as typed.
                val msg = (input as EditText).text.toString().ifEmpty { fragment.getString(R.string.default_message) }
                // The fragment's pageLimit is sent as the duration and its loadedCount as the
                // style. Both are passed to recordHistory too.
                val duration = fragment.pageLimit
                val style = fragment.loadedCount
                val ref = fragment.db.collection("vibrate_groups").document(groupName)
                // With SetOptions.merge, only these five fields are written and any other fields
                // in the document are kept. The document is created if it does not exist.
                ref.set(mapOf(
                    "vibrate"   to true,
                    "msg"       to msg,
                    "timestamp" to System.currentTimeMillis(),
                    "duration"  to duration,
                    "style"     to style,
                ), SetOptions.merge())
                    .addOnSuccessListener { fragment.recordHistory(groupName, msg, duration, extra as View, controls, list, prevButton, nextButton, pageView, statusView, ref, style) }
                    .addOnFailureListener(HistoryErrorListener(fragment, 0))
            }

            else -> {
                val fragment = owner
                val msg = name
                val groupName = input as String
                // Returns before requireContext, which would throw on a detached fragment.
                if (!fragment.isAdded) return
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(fragment.getString(R.string.herpesfroid_confirm_delete, msg))
                    .setPositiveButton(android.R.string.yes,
                        DeleteHistoryListener(fragment, groupName, extra as DocumentSnapshot, list, prevButton, nextButton, pageView, statusView, controls))
                    .setNegativeButton(android.R.string.no, null)
                    .show()
            }
        }
    }
}
