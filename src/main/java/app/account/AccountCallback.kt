/*
 * Handles one asynchronous result chosen by caseIndex and takes the payload as Any?, which each
 * branch casts to the type it expects. Case 0 builds a per-group choice dialog from a list of
 * group names. Cases 1, 2, 4 and the rest show error strings. Case 3 binds a loaded profile onto
 * the fragment. Every branch checks fragment.isAdded before it touches views or the context. The
 * casts in cases 0 to 2 run before that check, so a wrong payload type throws even when the
 * fragment is detached.
 */
package app.account

import android.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.account2.AccountManager
import app.account2.UserProfile
import app.group.DismissClickListener

/**
 * Regroupe plusieurs callbacks en une seule classe.
 *
 * [caseIndex] identifie le callback concret :
 *   0 — liste des noms de groupes → dialogue de choix par groupe
 *   1 — erreur lors du retrait de l'e-mail → txt: String
 *   2 — erreur lors de la suppression du compte → txt
 *   3 — profil chargé → [UserProfile] ou null
 *   4 — erreur → txt
 *   autre — erreur → txt
 */
class AccountCallback(
    private val fragment: ProfileFragment,
    private val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val modifiedGroups = p1 as List<String>
                if (!fragment.isAdded) return
                // With no groups, only a confirmation dialog is shown. Its action is AccountAction
                // case 4, which falls into that class's else branch and calls
                // fragment.deleteAccount().
                if (modifiedGroups.isEmpty()) {
                    val title   = fragment.getString(R.string.account_disable_no_groups_title)
                    val message = fragment.getString(R.string.account_disable_no_groups_message)
                    val btnOk   = fragment.getString(R.string.ok)
                    fragment.showConfirmDialog(title, message, btnOk,
                        R.color.primary_blue, AccountAction(fragment, 4))
                } else {
                    val dialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(R.layout.dialog_disable_groups_v2, null)
                    // The transparent window background lets the inflated layout draw its own
                    // shape.
                    val dialog = AlertDialog.Builder(fragment.requireContext())
                        .setView(dialogView).create()
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                    val progress  = dialogView.findViewById<ProgressBar>(R.id.progressLoading)
                    val content   = dialogView.findViewById<View>(R.id.contentLayout)
                    val groupList = dialogView.findViewById<LinearLayout>(R.id.groupList)
                    val emptyView = dialogView.findViewById<TextView>(R.id.emptyView)
                    val statusTxt = dialogView.findViewById<TextView>(R.id.statusText)
                    val btnOk     = dialogView.findViewById<Button>(R.id.btnOk)
                    val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                    // One false entry per group name. The map is shared by every row's listeners
                    // and by applyButtonState. Duplicate names collapse into one key, yet each
                    // duplicate still gets its own row.
                    val selectionMap = modifiedGroups.associateWith { false }.toMutableMap()

                    progress.visibility = View.GONE
                    content.visibility  = View.VISIBLE
                    if (modifiedGroups.isEmpty()) emptyView.visibility = View.VISIBLE

                    // Each row shows the name, which takes the remaining width through weight 1,
                    // followed by two choice buttons and a hidden warning label.
                    modifiedGroups.forEach { groupName ->
                        val row = LinearLayout(fragment.requireContext()).apply {
                            orientation  = LinearLayout.HORIZONTAL
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                // Sizes are given in dp and converted by the fragment, so spacing
                                // stays the same across screen densities.
                                bottomMargin = fragment.dpToPx(6)
                            }
                            setPadding(fragment.dpToPx(8), fragment.dpToPx(8),
                                fragment.dpToPx(8), fragment.dpToPx(8))
                            setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.btn_secondary_bg))
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        val nameTxt = TextView(fragment.requireContext()).apply {
                            text     = groupName
                            setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_primary))
                            textSize = 14f
                            layoutParams = LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        }
                        val warningLabel = TextView(fragment.requireContext()).apply {
                            text = fragment.getString(R.string.account_disable_warning_label)
                            setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.admin_orange))
                            textSize   = 12f
                            visibility = View.GONE
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                marginStart = fragment.dpToPx(8)
                            }
                        }
                        val payBtn = Button(fragment.requireContext()).apply {
                            text = fragment.getString(R.string.account_disable_pay_btn)
                            isAllCaps = false; textSize = 12f
                            setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.primary_blue))
                            backgroundTintList = android.content.res.ColorStateList.valueOf(
                                ContextCompat.getColor(fragment.requireContext(), R.color.accent_blue))
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                            // Both buttons get the same row, label, map, OK button and status
                            // text. Only the final mode argument differs: 0 for this button and 1
                            // for the next.
                            setOnClickListener(
                                MultiActionClickListener(
                                    fragment, groupName, row, warningLabel, selectionMap,
                                    btnOk, statusTxt, 0))
                        }
                        val disableBtn = Button(fragment.requireContext()).apply {
                            text = fragment.getString(R.string.account_disable_download_btn)
                            isAllCaps = false; textSize = 12f
                            setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.admin_orange))
                            backgroundTintList = android.content.res.ColorStateList.valueOf(
                                ContextCompat.getColor(fragment.requireContext(), R.color.accent_blue))
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                            setOnClickListener(
                                MultiActionClickListener(
                                    fragment, groupName, row, warningLabel, selectionMap,
                                    btnOk, statusTxt, 1))
                        }
                        // The order of the addView calls sets the visual order: name, pay,
                        // disable, then the warning label at the end.
                        row.addView(nameTxt); row.addView(payBtn)
                        row.addView(disableBtn); row.addView(warningLabel)
                        groupList.addView(row)
                    }
                    statusTxt.visibility = View.VISIBLE
                    // Sets the initial state of the OK button and the status text from the
                    // all-false map before the user picks anything.
                    ProfileFragment.applyButtonState(selectionMap, btnOk, statusTxt)
                    // The OK and Cancel listeners both receive the dialog, so either one can close
                    // it.
                    btnOk.setOnClickListener(DialogActionClickListener(0, fragment, dialog))
                    btnCancel.setOnClickListener(DismissClickListener(dialog, 4))
                    dialog.show()
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val txt = p1 as String
                if (!fragment.isAdded) return
                // Maps the two known codes to localized text; any other string is shown unchanged.
                val msg = when (txt) {
                    "ONLY_PROVIDER"    -> fragment.getString(R.string.account_link_only_provider_error)
                    "REQUIRES_RELOGIN" -> fragment.getString(R.string.account_error_relogin)
                    else -> txt
                }
                Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show()
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val txt = p1 as String
                if (!fragment.isAdded) return
                // Restores the delete button so the user can retry after a failed deletion.
                fragment.btnDeleteAccount.isEnabled = true
                fragment.btnDeleteAccount.text = fragment.getString(R.string.account_delete_button)
                if (txt == "REQUIRES_RELOGIN")
                    Toast.makeText(fragment.requireContext(),
                        fragment.getString(R.string.account_error_relogin), Toast.LENGTH_LONG).show()
                else
                    Toast.makeText(fragment.requireContext(), txt, Toast.LENGTH_LONG).show()
            }
            3 -> {
                val loaded = p1 as UserProfile?
                if (!fragment.isAdded) return
                // Stops the pull-to-refresh spinner whether or not a profile came back.
                fragment.swipeRefresh.isRefreshing = false

                // Si le profil a avatarIndex=0 et une URL vide, on reprend
                // la photo du compte Firebase Auth et on l'enregistre comme avatar.
                val corrected: UserProfile? = if (loaded == null) null
                else if (loaded.avatarIndex == 0
                    && loaded.avatarUrl.isEmpty()) {
                    // Orders the correction: an avatarIndex of 0 plus an empty avatarUrl means no
                    // avatar was chosen. The Auth photo URL is used only if it is non-empty;
                    // otherwise the loaded profile is kept.
                    val photoUrl = AccountManager.currentUser?.photoUrl?.toString().orEmpty()
                    if (photoUrl.isNotEmpty()) {
                        // Saves the Auth photo as a custom avatar (index -1) and ignores the
                        // Boolean result. The local copy below is updated at once, without waiting
                        // for the save.
                        AccountManager.updateAvatar(-1, photoUrl, NoopBooleanAction)
                        loaded.copy(avatarIndex = -1, avatarUrl = photoUrl)
                    } else loaded
                } else loaded

                // A null result is stored as null, so later profile?.copy calls have no effect.
                // The fallback profile built below is only displayed and never cached.
                fragment.profile = corrected
                if (corrected != null) ProfileFragment.bindProfile(fragment, corrected)
                else {
                    val firebaseUser = AccountManager.currentUser
                    val photoUrl     = firebaseUser?.photoUrl?.toString().orEmpty()
                    ProfileFragment.bindProfile(fragment, UserProfile(
                        uid          = firebaseUser?.uid.orEmpty(),
                        nickname     = firebaseUser?.displayName
                            ?: firebaseUser?.email?.substringBefore("@")
                            ?: fragment.getString(R.string.account_default_name),
                        avatarIndex  = if (photoUrl.isNotEmpty()) -1
                        else 0,
                        avatarUrl    = photoUrl,
                        email        = firebaseUser?.email.orEmpty(),
                        phone        = firebaseUser?.phoneNumber.orEmpty()))
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val txt = p1 as String
                // Only shows the message; unlike case 2, no button state is restored.
                if (fragment.isAdded)
                    Toast.makeText(fragment.requireContext(), txt, Toast.LENGTH_LONG).show()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val txt = p1 as String
                if (fragment.isAdded)
                    Toast.makeText(fragment.requireContext(), txt, Toast.LENGTH_LONG).show()
            }
        }
    }
}
