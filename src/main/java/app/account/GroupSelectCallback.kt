/*
 * Handles a tap on a client group: kind 0 joins the group, and any other kind opens
 * GroupHistoryDialog for that group.
 */
package app.account

import androidx.core.os.bundleOf
import app.account2.ClientGroup
import app.group.GroupHistoryDialog

class GroupSelectCallback(private val owner: GroupClientFragment, private val kind: Int) : (ClientGroup) -> Unit {
    override fun invoke(group: ClientGroup) {
        when (kind) {
            0 -> owner.joinGroup(group)
            else -> {
                val groupName = group.name
                val dialog = GroupHistoryDialog().apply {
                    // The dialog reads the group name from the "group_name" argument.
                    arguments = bundleOf("group_name" to groupName)
                }
                dialog.show(owner.parentFragmentManager, "client_history")
            }
        }
    }
}
