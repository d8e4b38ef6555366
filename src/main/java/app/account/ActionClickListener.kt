/*
 * Handles three kinds of click chosen by kind, and casts first and second to different types for
 * each kind. Kind 0 closes a dialog and then runs a callback. Kind 1 asks the user to confirm
 * removing a group row. Any other kind opens a group dialog fragment. The casts are unchecked, so
 * a kind paired with the wrong arguments throws ClassCastException on click.
 */
package app.account

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.account2.GroupItem
import app.account2.GroupListAdapter
import app.account2.GroupViewHolder
import app.auth.DialogClickListener
import app.group.GroupDialogFragment
import com.madeinwe.vibclient.R

class ActionClickListener(private val kind: Int, private val first: Any, private val second: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The dialog is dismissed before the callback runs, so anything the callback shows
                // appears without this dialog behind it.
                val onClick = second as () -> Unit
                (first as AlertDialog).dismiss()
                onClick.invoke()
            }
            1 -> {
                val holder = first as GroupViewHolder
                val adapter = second as GroupListAdapter
                val ctx = holder.itemView.context
                androidx.appcompat.app.AlertDialog.Builder(ctx)
                    .setMessage(ctx.getString(R.string.action_remove_message))
                    .setPositiveButton(ctx.getString(R.string.action_remove), DialogClickListener(3, holder, adapter))
                    .setNegativeButton(ctx.getString(R.string.close), null)
                    .show()
            }
            else -> {
                val item = first as GroupItem
                val fragment = GroupDialogFragment().apply {
                    arguments = Bundle().apply { putString("group_name", item.name) }
                }
                // Without a FragmentActivity the fragment is built but never shown.
                if (second is FragmentActivity) {
                    fragment.show(second.supportFragmentManager, "GroupDialog")
                }
            }
        }
    }
}
