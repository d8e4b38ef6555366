/*
 * Renders one page of group history from a Firestore query result into listLayout, one row per
 * entry with a time, the message and a delete button. It also updates the paging controls and
 * keeps page state in the fragment. loadedDocs holds the last document of each loaded page, and
 * lastCount records the page just shown, so later reloads return to it.
 */
package app.group

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.QuerySnapshot
import java.text.SimpleDateFormat
import java.util.Locale

internal class HistoryListLambda(
    private val fragment: GroupDialogFragment,
    private val nextButton: Button,
    private val page: Int,
    private val prevButton: Button,
    private val pageView: TextView,
    private val visibilityView: TextView,
    private val layout: android.widget.LinearLayout,
    private val context: android.content.Context,
    private val listLayout: android.widget.LinearLayout,
    private val groupName: String
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val snapshot = value as QuerySnapshot
        if (fragment.isAdded) {
            val documents = snapshot.documents
            // An empty result only disables next. The page number, the visibility and the list all
            // stay as they were.
            if (documents.isEmpty()) {
                nextButton.setEnabled(false)
            } else {
                val cache = fragment.loadedDocs
                // Each page appends its cursor once. Loading page 0 with an empty cache stores its
                // last document (size 0 <= 0), while reloading page 0 later finds size 1 and adds
                // nothing. Because the cursor is appended rather than stored at index page, the
                // two only match when pages are loaded in order.
                if (cache.size <= page) {
                    cache.add(documents.last())
                }
                prevButton.setEnabled(page > 0)
                // Next is enabled only for a full page of exactly 10 documents. A page of 7 offers
                // no further page.
                nextButton.setEnabled(documents.size == 10)
                // page is zero-based, so page 0 is shown as 1.
                pageView.setText((page + 1).toString())
                visibilityView.setVisibility(View.VISIBLE)
                layout.setVisibility(View.VISIBLE)
                // The HH:mm pattern shows only hour and minute, with no date.
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                for (doc in documents) {
                    // Documents lacking a message or a timestamp are skipped and get no row.
                    val msg = doc.getString("message") ?: continue
                    val ts = doc.getTimestamp("timestamp") ?: continue
                    val timeStr = sdf.format(ts.toDate())
                    val entry = LinearLayout(context)
                    entry.setOrientation(LinearLayout.HORIZONTAL)
                    entry.setLayoutParams(
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val textView = TextView(context)
                    textView.setText("$timeStr : $msg")
                    textView.setPadding(8, 10, 8, 10)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onSurfaceVariant))
                    textView.setTextSize(15f)
                    // A width of 0 with weight 1 lets the text take all the space left after the
                    // delete button.
                    textView.setLayoutParams(LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    val deleteBtn = ImageButton(context)
                    deleteBtn.setImageResource(android.R.drawable.ic_menu_delete)
                    deleteBtn.setBackground(null)
                    deleteBtn.setColorFilter(ContextCompat.getColor(context, R.color.md_theme_primary))
                    deleteBtn.setContentDescription(fragment.getString(R.string.delete))
                    val deleteParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    deleteParams.setMargins(8, 0, 0, 0)
                    deleteBtn.setLayoutParams(deleteParams)
                    deleteBtn.setPadding(8, 8, 8, 8)
                    // Each row's delete button receives that row's document and message, together
                    // with the list and paging views.
                    deleteBtn.setOnClickListener(
                        VibrateClickListener(fragment, msg, groupName, doc, listLayout,
                                             prevButton, nextButton, pageView, visibilityView, layout)
                    )
                    entry.addView(textView)
                    entry.addView(deleteBtn)
                    listLayout.addView(entry)
                }
                // This is set only when the page had documents, so an empty page leaves lastCount
                // on the last non-empty one.
                fragment.lastCount = page
            }
        }
    }
}
