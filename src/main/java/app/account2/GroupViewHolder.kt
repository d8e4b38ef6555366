/*
 * Looks up the five item_group views once per holder, so binding only sets their content. Each id
 * must exist in the layout, or assigning null to a non-null field fails at construction.
 */
package app.account2

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class GroupViewHolder(adapter: GroupListAdapter, view: View) : RecyclerView.ViewHolder(view) {

    val name: TextView = view.findViewById(R.id.name)

    val pin: TextView = view.findViewById(R.id.pin)

    val statusDot: ImageView = view.findViewById(R.id.statusDot)

    val btnHistory: ImageButton = view.findViewById(R.id.btnHistory)

    val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)

}
