/*
 * Holds one group's row data; an expireAt of 0 means the list shows no expiry label.
 */
package app.account2

data class GroupItem(
    val name: String,
    var isActive: Boolean,
    val password: String = "",
    val isSuperMaster: Boolean = false,
    val description: String = "",
    val multi: Boolean = false,
    val expireAt: Long = 0L
)
