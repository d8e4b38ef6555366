/*
 * Index 0 saves the fragment's groups and refreshes its empty text; any other index opens the
 * create dialog with isOffline true.
 */
package app.account

class GroupRefreshAction(
    private val fragment: MasterGroupsFragment,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            0 -> {
                MasterGroupsFragment.saveGroups(fragment)
                fragment.updateEmptyText()
            }
            else -> fragment.showCreateDialog(true)
        }
    }
}
