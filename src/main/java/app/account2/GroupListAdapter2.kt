/*
 * Shows a mutable list of GroupItem rows in a RecyclerView, filling each GroupViewHolder2 with the
 * name, super icon, active dot, lock icon and remaining time. The groups list is public and shared
 * with callers, while addGroup appends and notifies only the new last position, so other edits to
 * the list need their own notify calls. Clicks go to listener objects built on every bind from the
 * item, this adapter and the bound position.
 */
package app.account2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.ActionClickListener
import app.account.EmailActionClickListener
import app.account.ItemClickListener

class GroupListAdapter2(
    val groups: MutableList<GroupItem>,
    val onGroupSelected: (() -> Unit)? = null
) : RecyclerView.Adapter<GroupViewHolder2>() {

    override fun getItemCount(): Int = groups.size

    fun addGroup(group: GroupItem) {
        groups.add(group)
        // After the append the new item sits at size - 1, so with 3 groups it is inserted at
        // position 3.
        notifyItemInserted(groups.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.group_item2, parent, false)
        return GroupViewHolder2(this, view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder2, position: Int) {
        // A position outside the list leaves the holder as it was instead of throwing.
        val group = groups.getOrNull(position) ?: return
        val context = holder.itemView.context

        holder.groupName.text = group.name

        // Icône SuperGroupe
        holder.superIcon.visibility = if (group.isSuperMaster) View.VISIBLE else View.GONE

        // Statut actif/inactif
        holder.btnStatus.setImageResource(
            if (group.isActive) R.drawable.circle_green else R.drawable.circle_red
        )
        holder.statusCount.text = "0"

        // Icône cadenas
        holder.lockIcon.visibility = if (group.password.isNotEmpty()) View.VISIBLE else View.GONE

        // Expiration
        val expireAt = group.expireAt
        if (expireAt > 0L) {
            // The remaining time is in milliseconds and whole units are kept by integer division,
            // so 90 minutes gives 5,400,000, which takes the hours branch and shows 1, while 30
            // minutes shows 30 in the minutes string.
            val remaining = expireAt - System.currentTimeMillis()
            holder.tvExpiry.visibility = View.VISIBLE
            holder.tvExpiry.text = when {
                remaining <= 0L -> context.getString(R.string.expired_short)
                remaining < 3_600_000L -> context.getString(R.string.expires_minutes, (remaining / 60_000).toInt())
                else -> context.getString(R.string.expires_hours, (remaining / 3_600_000).toInt())
            }
        } else {
            holder.tvExpiry.visibility = View.GONE
        }

        // Listeners
        holder.btnStatus.setOnClickListener(ItemClickListener(group, this, position))
        holder.btnDelete.setOnClickListener(EmailActionClickListener(context, holder, this, 2))
        holder.itemView.setOnClickListener(ActionClickListener(2, group, context))
    }
}
