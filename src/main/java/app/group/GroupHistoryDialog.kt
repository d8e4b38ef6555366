/*
 * Shows a group's Firestore history in a dialog, ten entries per page, newest first, with previous
 * and next buttons. Paging uses cursors: when a page loads, its last document is stored in
 * pageCursors at that page's index, and page n is then queried to start after the cursor of page
 * n-1. The button handlers change pageIndex and call loadHistory, which clears the list, runs the
 * query and rebuilds the rows and button states when results arrive. The companion function
 * exposes the same loader for a given dialog instance.
 */
package app.group

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class GroupHistoryDialog : DialogFragment() {

    private lateinit var db: FirebaseFirestore
    /**
     * Zero-based index of the page being shown; only the button handlers change it.
     */
    var pageIndex = 0
    /**
     * Entry i holds the last document of page i. The list grows as new pages are reached, and an
     * entry is overwritten when its page reloads.
     */
    val pageCursors = ArrayList<DocumentSnapshot?>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        db = FirebaseFirestore.getInstance()

        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_group_history, null)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val closeButton = dialogView.findViewById<ImageButton>(R.id.close_button)
        val messageList = dialogView.findViewById<LinearLayout>(R.id.message_list)
        val noMessagesText = dialogView.findViewById<TextView>(R.id.no_messages_text)
        val paginationContainer = dialogView.findViewById<LinearLayout>(R.id.pagination_container)
        val prevButton = dialogView.findViewById<Button>(R.id.prev_button)
        val nextButton = dialogView.findViewById<Button>(R.id.next_button)
        val pageIndicator = dialogView.findViewById<TextView>(R.id.page_indicator)

        // The "group_name" argument names the groups document whose history subcollection is read,
        // and it also appears in the title.
        val groupName = arguments?.getString("group_name") ?: ""
        dialogTitle.text = "${getString(R.string.history)} — $groupName"

        closeButton.setOnClickListener { dismiss() }

        prevButton.setOnClickListener {
            // At page 0 the index stays put, but the click still reloads page 0.
            if (pageIndex > 0) {
                pageIndex--
            }
            loadHistory(messageList, groupName, noMessagesText, paginationContainer,
                prevButton, nextButton, pageIndicator, pageIndex)
        }

        nextButton.setOnClickListener {
            // Moves forward only when the current page has stored a cursor, meaning it loaded at
            // least one document. Example: pageIndex 0 with one stored cursor gives size 1 > 0, so
            // page 1 loads.
            if (pageCursors.size <= pageIndex) return@setOnClickListener
            pageIndex++
            loadHistory(messageList, groupName, noMessagesText, paginationContainer,
                prevButton, nextButton, pageIndicator, pageIndex)
        }

        loadHistory(messageList, groupName, noMessagesText, paginationContainer,
            prevButton, nextButton, pageIndicator, 0)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogView)
        return builder.create()
    }

    private fun loadHistory(
        messageList: LinearLayout, groupName: String, noMessagesText: TextView,
        paginationContainer: LinearLayout, prevButton: Button, nextButton: Button,
        pageIndicator: TextView, targetPage: Int
    ) {
        // Does nothing when the fragment is no longer attached to a context.
        val ctx = context ?: return
        // The rows are cleared before the query, so the list stays empty until results arrive.
        messageList.removeAllViews()

        var query = db.collection("groups").document(groupName)
            .collection("history")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(10)

        // Utilise le curseur de la page précédente comme point de départ
        if (targetPage > 0 && pageCursors.size >= targetPage) {
            // Example: targetPage 2 starts after pageCursors[1], the last document of the second
            // page. Without a stored cursor, the query returns the first ten documents instead.
            query = query.startAfter(pageCursors[targetPage - 1])
        }

        query.get()
            .addOnSuccessListener { snap ->
                if (snap.isEmpty && targetPage == 0) {
                    noMessagesText.visibility = View.VISIBLE
                    paginationContainer.visibility = View.GONE
                    return@addOnSuccessListener
                }
                noMessagesText.visibility = View.GONE
                paginationContainer.visibility = View.VISIBLE

                // Sauvegarde le dernier doc de cette page comme curseur pour la suivante
                if (snap.documents.isNotEmpty()) {
                    // Revisiting a page replaces its cursor, and reaching a new page appends one.
                    // Appending puts the cursor at index targetPage only when pages are reached in
                    // order.
                    if (targetPage < pageCursors.size) {
                        pageCursors[targetPage] = snap.documents.last()
                    } else {
                        pageCursors.add(snap.documents.last())
                    }
                }

                snap.documents.forEach { doc ->
                    val msg = doc["message"] as? String ?: ""
                    // Entries without a timestamp are formatted from 0 milliseconds, in local
                    // time.
                    val timestamp = doc.getTimestamp("timestamp")?.toDate()?.time ?: 0L
                    val timeStr = DateFormat.format("dd/MM/yyyy HH:mm", timestamp).toString()

                    val itemLayout = LinearLayout(ctx)
                    itemLayout.orientation = LinearLayout.HORIZONTAL
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(0, 4, 0, 4)
                    itemLayout.layoutParams = params
                    itemLayout.setPadding(12, 12, 12, 12)
                    itemLayout.setBackgroundResource(R.drawable.message_item_bg)

                    val msgText = TextView(ctx)
                    msgText.text = msg
                    msgText.textSize = 13f
                    // A width of zero with weight 1 lets the message fill whatever space the time
                    // text leaves.
                    val msgParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    msgText.layoutParams = msgParams
                    itemLayout.addView(msgText)

                    val timeText = TextView(ctx)
                    timeText.text = timeStr
                    timeText.textSize = 11f
                    timeText.setTextColor(0xFF888888.toInt())
                    timeText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    itemLayout.addView(timeText)

                    messageList.addView(itemLayout)
                }

                // Pagination
                prevButton.isEnabled = targetPage > 0
                // Next is enabled only after a full page of 10. If exactly 10 entries remain, the
                // following page loads empty.
                nextButton.isEnabled = snap.documents.size == 10
                pageIndicator.text = "Page ${targetPage + 1}"
            }
    }

    companion object {
        /**
         * Forwards to the private loader on the given instance, so pageCursors and the views are
         * those of that dialog.
         */
        fun loadHistory(
            dialog: GroupHistoryDialog, messageList: LinearLayout, groupName: String, noMessagesText: TextView,
            paginationContainer: LinearLayout, prevButton: Button, nextButton: Button, pageIndicator: TextView, targetPage: Int
        ) = dialog.loadHistory(messageList, groupName, noMessagesText, paginationContainer, prevButton, nextButton, pageIndicator, targetPage)
    }
}
