/*
 * A success callback that redraws the group history after a write, by calling the fragment's
 * loadHistory with the stored views and the page in lastCount. SendMessageLambda passes mode 0 and
 * DeleteHistoryListener passes mode 1. Both branches make the same call, and only while the
 * fragment is attached.
 */
package app.group

import android.widget.TextView

internal class ReloadLambda(
    private val fragment: GroupDialogFragment,
    private val layout: android.widget.LinearLayout,
    private val groupName: String,
    private val firstButton: android.widget.Button,
    private val secondButton: android.widget.Button,
    private val titleView: TextView,
    private val countView: TextView,
    private val listLayout: android.widget.LinearLayout,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                if (fragment.isAdded) {
                    val refName = groupName
                    // lastCount is read when the callback runs, not when it is created, so a page
                    // change made in between is used.
                    fragment.loadHistory(
                        layout,
                        refName,
                        firstButton,
                        secondButton,
                        titleView,
                        countView,
                        listLayout,
                        fragment.lastCount
                    )
                }
            }
            else -> {
                if (fragment.isAdded) {
                    fragment.loadHistory(
                        layout,
                        groupName,
                        firstButton,
                        secondButton,
                        titleView,
                        countView,
                        listLayout,
                        fragment.lastCount
                    )
                }
            }
        }
    }
}
