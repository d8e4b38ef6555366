package app.group

import android.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import app.account.ActionClickListener
import app.account.DialogActionListener
import app.account.GroupRefreshAction
import app.account.MasterGroupsFragment
import app.account2.AccountManager
import app.util.AppState
import com.google.android.material.datepicker.l_2
import com.madeinwe.vibclient.R
import f1.d_2
import f1.j_2
import f1.v_2

class DialogButtonListener(
    private val target: Any,
    private val actionType: Int
) : View.OnClickListener {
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

                val totalCount = if (isOffline) {
                    groupCount
                } else {
                    val prefs = AppState.getPrefs(fragment.requireContext(), "master_groups")
                    prefs.getInt("groups_created_total", 0)
                }

                val shouldShowDialog = if (AccountManager.userRole == "admin" || AccountManager.isTeamOrAdmin()) {
                    false
                } else {
                    when {
                        isOffline && totalCount >= fragment.modeActive -> {
                            fragment.showConfirmDialog(totalCount, isOffline = true, isPro = false)
                            true
                        }
                        !isOffline && AccountManager.isPro() && totalCount >= fragment.maxPinLength -> {
                            fragment.showConfirmDialog(totalCount, isOffline = false, isPro = true)
                            true
                        }
                        !isOffline && !AccountManager.isPro() && totalCount >= fragment.modeSuper -> {
                            fragment.showConfirmDialog(totalCount, isOffline = false, isPro = false)
                            true
                        }
                        else -> false
                    }
                }

                if (!shouldShowDialog) {
                    if (!isOffline) {
                        fragment.showCreateDialog(forceOffline = false)
                    } else {
                        val confirmListener = GroupRefreshAction(fragment, 1)
                        val confirmBox = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_offline_confirm, null)
                        val alertDialog = AlertDialog.Builder(fragment.requireContext()).setView(confirmBox).create()
                        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        confirmBox.findViewById<Button>(R.id.btnCancelOffline).setOnClickListener(DialogActionListener(alertDialog, fragment, 0))
                        confirmBox.findViewById<Button>(R.id.btnSaveOffline).setOnClickListener(ActionClickListener(actionType = 0, alertDialogToDismiss = alertDialog, confirmListener = confirmListener))
                        alertDialog.show()
                    }
                }
            }
            3 -> (target as l_2).g()
            4 -> {
                val picker = target as d_2
                val editText = picker.i
                if (editText != null) {
                    editText.text?.clear()
                    picker.q()
                }
            }
            5 -> (target as j_2).u()
            else -> {
                val holder = target as v_2
                val editText = holder.f
                if (editText != null) {
                    val position = editText.selectionEnd
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (position >= 0) {
                        editText.setSelection(position)
                    }
                    holder.q()
                }
            }
        }
    }
}
