/*
 * Deletes one history entry of a group when a dialog button is pressed, then redraws the history
 * list. The entry path is groups/{groupName}/history/{snapshot id}, and once the delete succeeds,
 * ReloadLambda in mode 1 reloads the page held in the fragment's lastCount.
 */
package app.group

import android.content.DialogInterface
import android.widget.TextView
import com.google.firebase.firestore.DocumentSnapshot

internal class DeleteHistoryListener(
    private val fragment: GroupDialogFragment,
    private val groupName: String,
    private val snapshot: DocumentSnapshot,
    private val layout: android.widget.LinearLayout,
    private val firstButton: android.widget.Button,
    private val secondButton: android.widget.Button,
    private val titleView: TextView,
    private val countView: TextView,
    private val listLayout: android.widget.LinearLayout
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The which argument is never checked, so any dialog button given this listener performs
        // the delete.
        fragment.db.collection("groups")
            .document(groupName)
            .collection("history")
            .document(snapshot.id)
            .delete()
            .addOnSuccessListener(
                ReloadLambda(fragment, layout, groupName, firstButton, secondButton, titleView, countView, listLayout, 1)
            )
    }
}
