/*
 * Renders one page of group message history from a Firestore query result into a
 * GroupHistoryDialog. It toggles the empty view and records the page's last document as a cursor
 * for the next page. It then updates the pager buttons and label and appends one text row and
 * divider per message. Finally it stores the page index back on the dialog.
 */
package app.group

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.QuerySnapshot
import com.madeinwe.vibclient.R
import java.text.SimpleDateFormat
import java.util.Locale

class MessagePageLoader(
    private val owner: GroupHistoryDialog,
    private val pageIndex: Int,
    private val emptyView: TextView,
    private val listLayout: LinearLayout,
    private val prevButton: Button,
    private val nextButton: Button,
    private val pageLabel: TextView,
    private val context: Context,
    private val messageList: LinearLayout
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val snapshot = result as QuerySnapshot
        // Results that arrive after the dialog is detached are dropped without touching any view.
        if (owner.isAdded) {
            val documents = snapshot.documents
            // Only an empty first page shows the empty view; an empty later page still goes
            // through the list path.
            if (documents.isEmpty() && pageIndex == 0) {
                emptyView.visibility = View.VISIBLE
                listLayout.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                // A cursor is added only the first time a page index is reached, so revisiting
                // page 2 does not append again. An empty page records null.
                if (owner.pageCursors.size <= pageIndex) {
                    val lastDocument = if (documents.isEmpty()) null else documents[documents.size - 1]
                    owner.pageCursors.add(lastDocument)
                }

                prevButton.isEnabled = pageIndex > 0
                // Next is enabled only for a full page of exactly 10 documents.
                nextButton.isEnabled = documents.size == 10
                // The label is one-based, so index 0 shows "1".
                pageLabel.text = (pageIndex + 1).toString()
                listLayout.visibility = View.VISIBLE

                val format = SimpleDateFormat("HH:mm", Locale.getDefault())

                for (document in documents) {
                    // Documents lacking a message or a timestamp get no row and no divider.
                    val text = document.getString("message") ?: continue
                    val timestamp = document.getTimestamp("timestamp") ?: continue
                    val formattedTime = format.format(timestamp.toDate())

                    val textView = TextView(context)
                    // A row reads like "14:05 : hello".
                    textView.text = "$formattedTime : $text"
                    textView.setPadding(8, 12, 8, 12)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    textView.textSize = 15f

                    messageList.addView(textView)

                    val divider = View(context)
                    val dividerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    dividerParams.setMargins(0, 0, 0, 0)
                    divider.layoutParams = dividerParams
                    divider.setBackgroundColor(ContextCompat.getColor(context, R.color.border))
                    messageList.addView(divider)
                }

                owner.pageIndex = pageIndex
            }
        }
        return Unit
    }
}
