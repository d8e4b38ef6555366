/*
 * Previous/next click handler for the history list in GroupDialogFragment: mode 0 moves back one
 * page and any other mode moves forward. It updates the fragment's shared pageIndex first, then
 * asks GroupDialogFragment.loadHistory to draw that page into the same views.
 */
package app.group

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class HistoryPageClickListener(
    private val owner: GroupDialogFragment,
    private val historyList: LinearLayout,
    private val groupName: String,
    private val prevButton: Button,
    private val nextButton: Button,
    private val pageView: TextView,
    private val statusView: TextView,
    private val controls: LinearLayout,
    private val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragment = owner
                val grp = groupName
                val target = fragment.pageIndex
                // At page 0 a previous click changes nothing and does not reload.
                if (target > 0) {
                    fragment.pageIndex = target - 1
                    GroupDialogFragment.loadHistory(fragment, historyList, grp, prevButton, nextButton, pageView, statusView, controls, fragment.pageIndex)
                }
            }

            else -> {
                val fragment = owner
                val grp = groupName
                // The index changes before loading, so the fragment's pageIndex already names the
                // page being requested while the query runs.
                fragment.pageIndex = fragment.pageIndex + 1
                val target = fragment.pageIndex
                GroupDialogFragment.loadHistory(fragment, historyList, grp, prevButton, nextButton, pageView, statusView, controls, target)
            }
        }
    }
}
