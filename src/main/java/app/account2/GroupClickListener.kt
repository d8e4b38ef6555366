/*
 * Forwards a row click to the adapter. Action 0 calls onConnect and any other value calls
 * onHistory, each with the group captured when the listener was made.
 */
package app.account2

import android.view.View

internal class GroupClickListener(private val adapter: GroupListAdapter, private val group: ClientGroup, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (this.action) {
            0 -> this.adapter.onConnect(this.group)
            else -> this.adapter.onHistory(this.group)
        }
    }

}
