/*
 * Serves two clicks, chosen by the constructor used. From the avatar dialog, it updates the avatar
 * at a position and closes the dialog. From a group row, it toggles that group's active flag,
 * refreshes its row and invokes the adapter's optional selection callback.
 */
package app.account

import android.app.AlertDialog
import android.view.View
import app.account2.AccountManager
import app.account2.GroupItem
import app.account2.GroupListAdapter2
import app.account2.UpdateAvatarCallback

class ItemClickListener private constructor(
    val kind: Int,
    val position: Int,
    val owner: Any,
    val dialog: Any
) : View.OnClickListener {

    /**
     * Avatar form with kind 0, where owner is the fragment and dialog the picker to close.
     */
    constructor(position: Int, owner: ProfileFragment, dialog: AlertDialog) : this(0, position, owner, dialog)

    /**
     * Group form with kind 1, where owner holds the GroupItem and dialog the adapter.
     */
    constructor(group: GroupItem, adapter: GroupListAdapter2, position: Int) : this(1, position, group, adapter)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
              val owner  = owner as ProfileFragment
                AccountManager.updateAvatar(
                    position,
                    "",
                    UpdateAvatarCallback(owner, position,4)
                )
                (dialog as AlertDialog).dismiss()
            }

            else -> {
                val group = owner as GroupItem
                val adapter = dialog as GroupListAdapter2
                group.isActive = !group.isActive
                // The row index is looked up with indexOf at click time rather than taken from the
                // stored position, so it reflects where the group sits in the list now.
                adapter.notifyItemChanged(adapter.groups.indexOf(group))
                adapter.onGroupSelected?.invoke()
            }
        }
    }
}
