/*
 * RecyclerView adapter for ClientGroup rows, backed by the caller's mutable list, which it edits
 * in place. Binding wires a row tap to onConnect, the history button to onHistory and the delete
 * button to ActionClickListener. A connection change swaps in a new ClientGroup and refreshes only
 * that row.
 */
package app.account2

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.account.ActionClickListener
import android.view.ViewGroup

class GroupListAdapter(val groups: MutableList<ClientGroup>, val onConnect: (ClientGroup) -> Unit, val onHistory: (ClientGroup) -> Unit, val onSelect: (() -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.groups.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false)
        return GroupViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as GroupViewHolder
        // An out-of-range position leaves the holder unbound, keeping whatever it showed before.
        val group = this.groups.getOrNull(position)
        if (group != null) {
            h.name.setText(group.name)
            h.pin.setText("PIN: " + group.pin)
            h.statusDot.setImageResource(if (group.connected) R.drawable.dot_green else R.drawable.dot_red)
            h.itemView.setOnClickListener(GroupClickListener(this, group, 0))
            h.btnHistory.setOnClickListener(GroupClickListener(this, group, 1))
            h.btnDelete.setOnClickListener(ActionClickListener(1, h, this))
        }
    }

    fun addGroup(group: ClientGroup) {
        groups.add(group)
        // The new item is always appended, so the last index is the inserted position.
        notifyItemInserted(groups.size - 1)
    }

    /**
     * Only the first group whose name matches is updated, and later duplicates are untouched. With
     * no match, nothing changes and no refresh is sent.
     */
    fun setConnected(groupName: String, connected: Boolean) {
        var index = -1
        var i = 0
        val list = this.groups
        val size = list.size
        while (true) {
            if (i >= size) {
                break
            }
            if (list[i].name == groupName) {
                index = i
                break
            }
            i++
        }
        val idx = index
        if (idx >= 0) {
            val clientGroup = this.groups[idx]
            val items = this.groups
            val name = clientGroup.name
            val pin = clientGroup.pin
            // A new instance with the same name and pin replaces the old one; the old object is
            // not mutated.
            items.set(idx, ClientGroup(name, pin, connected))
            notifyItemChanged(idx)
        }
    }

}
