/*
 * Handles button clicks on group screens, with the action chosen by an integer type. Types 0 and 1
 * dismiss a history dialog or a group dialog. Type 2 decides whether the master groups fragment
 * may start a new group. For type 2 the code first finds a group total, then checks the account's
 * limit. Only if no limit dialog was shown does it open either the online create dialog or an
 * offline confirmation dialog.
 */
package app.group

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import app.account.ActionClickListener
import app.account.DialogActionListener
import app.account.GroupRefreshAction
import app.account.MasterGroupsFragment
import app.account2.AccountManager
import app.AppState
import com.madeinwe.vibclient.R

class DialogButtonListener(
    private val target: Any,
    private val actionType: Int
) : View.OnClickListener {
    /**
     * Any actionType other than 0, 1 or 2 does nothing, and target must be the type cast in its
     * branch or the cast throws.
     */
    override fun onClick(view: View?) {
        when (actionType) {
            0 -> {
                val historyDialog = target as GroupHistoryDialog
                historyDialog.dismiss()
            }
            1 -> {
                val dialog = target as GroupDialogFragment
                dialog.dismiss()
            }
            2 -> {
                val fragment = target as MasterGroupsFragment
                val isOffline = !AccountManager.isSignedIn()
                val groupCount = fragment.groupAdapter.groups.size

                // Offline users are counted by the groups currently in the adapter. Signed-in
                // users use a running total stored in preferences, which reads as 0 when it was
                // never written.
                val totalCount = if (isOffline) {
                    groupCount
                } else {
                    val prefs = AppState.getPrefs(fragment.requireContext(), "master_groups")
                    prefs.getInt("groups_created_total", 0)
                }

                // Admins and team accounts skip every limit. Otherwise a total at or above the
                // matching limit shows the confirm dialog; for example, a free user with a total
                // of 3 and maxFreeGroups of 3 hits the third case because 3 >= 3.
                val shouldShowDialog = if (AccountManager.userRole == "admin" || AccountManager.isTeamOrAdmin()) {
                    false
                } else {
                    when {
                        isOffline && totalCount >= fragment.maxOfflineGroups -> {
                            fragment.showConfirmDialog(totalCount, true, false)
                            true
                        }
                        !isOffline && AccountManager.isPro() && totalCount >= fragment.maxGroups -> {
                            fragment.showConfirmDialog(totalCount, false, true)
                            true
                        }
                        !isOffline && !AccountManager.isPro() && totalCount >= fragment.maxFreeGroups -> {
                            fragment.showConfirmDialog(totalCount, false, false)
                            true
                        }
                        else -> false
                    }
                }

                // The create path runs only when no limit dialog was shown, and signed-in users go
                // straight to the create dialog.
                if (!shouldShowDialog) {
                    if (!isOffline) {
                        fragment.showCreateDialog(false)
                    } else {
                        val confirmListener = GroupRefreshAction(fragment, 1)
                        val confirmBox = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_offline_confirm, null)
                        val alertDialog = AlertDialog.Builder(fragment.requireContext()).setView(confirmBox).create()
                        // The transparent window background lets the inflated layout supply the
                        // dialog's visible shape.
                        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        confirmBox.findViewById<Button>(R.id.btnCancelOffline).setOnClickListener(DialogActionListener(alertDialog, fragment, 0))
                        confirmBox.findViewById<Button>(R.id.btnSaveOffline).setOnClickListener(ActionClickListener(0, alertDialog, confirmListener))
                        alertDialog.show()
                    }
                }
            }
        }
    }
}
