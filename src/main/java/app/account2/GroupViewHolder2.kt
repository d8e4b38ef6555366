/*
 * Looks up the group_item2 row views once per holder, so GroupListAdapter2 can set text, icons and
 * listeners on each bind without calling findViewById again.
 */
package app.account2

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class GroupViewHolder2(adapter: GroupListAdapter2, view: View) : RecyclerView.ViewHolder(view) {
    val groupName: TextView = view.findViewById(R.id.groupName)
    val tvExpiry: TextView = view.findViewById(R.id.tvExpiry)
    val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)
    val btnStatus: ImageView = view.findViewById(R.id.btnStatus)
    val statusCount: TextView = view.findViewById(R.id.statusCount)
    val lockIcon: ImageView = view.findViewById(R.id.lockIcon)
    val superIcon: ImageView = view.findViewById(R.id.superIcon)
}
