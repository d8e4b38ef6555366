/*
 * Routes clicks on profile screen controls to account actions, picked by the integer kind given at
 * construction. The owning ProfileFragment supplies context, strings, the loaded profile and
 * helpers such as toast, updateAccountField and styleNegativeButton. Most kinds build an
 * AlertDialog whose buttons check the input and then call AccountManager, whose success and
 * failure lambdas report back through toasts. Several success paths call owner.updateLocalData
 * and, only inside its callback, setupProfileActions and MemoryManager.setSessionCache, so the
 * screen actions and session cache are rebuilt after that callback runs.
 */
package app.account

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.account2.AccountManager
import app.account2.FailureListener
import app.account2.GroupQueryCallback
import app.account2.SuccessListener

/**
 * kind picks the branch in onClick: 0 support info, 1 deactivate, 2 and 4 avatar picker, 3
 * owned-group lookup, 5 nickname, 6 email, 7 personal info, 8 phone, 9 copy UID; every other
 * value, negatives included, opens the migration prompt.
 */
public class AccountActionListener(
    private val owner: ProfileFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // context?.let shows nothing when the fragment is detached, whereas the other
                // branches use requireContext, which throws IllegalStateException in that state;
                // the positive button hands off to AccountDialogListener kind 1, which sends the
                // sync-info feedback email.
                owner.context?.let { ctx ->
                    AlertDialog.Builder(ctx)
                        .setTitle(owner.getString(R.string.account_sync_info_title))
                        .setMessage(owner.getString(R.string.account_sync_info))
                        .setPositiveButton(owner.getString(R.string.contact_support), AccountDialogListener(owner, 1))
                        .setNegativeButton(owner.getString(R.string.dialog_cancel), null)
                        .show()
                }
            }
            1 -> {
                // Deactivation runs only from onConfirm; on failure the toast shows the
                // exception's localized message, or "Failed" when it has none.
                owner.showConfirmDialog(
                    title = owner.getString(R.string.account_deactivate_title),
                    message = owner.getString(R.string.account_deactivate_message),
                    positiveText = owner.getString(R.string.account_deactivate_title),
                    positiveColor = R.color.primary,
                    onConfirm = {
                        AccountManager.deactivateAccount(
                            onSuccess = {
                                owner.toast(owner.getString(R.string.account_deactivated))
                            },
                            onFailure = { e -> owner.toast(e.localizedMessage ?: "Failed") }
                        )
                    }
                )
            }
            2 -> {
                // Kinds 2 and 4 both open the same picker.
                owner.showAvatarPicker()
            }
            3 -> {
                // Look up the groups owned by the signed-in user; without a user, report none
                val onGroups = AccountCallback(owner, 0)
                val uid = AccountManager.getCurrentUser()?.uid
                if (uid != null) {
                    // Matches documents in the groups collection whose ownerUid equals the
                    // signed-in uid; the success wrapper and the failure listener are both built
                    // around the same onGroups instance.
                    AccountManager.db.collection("groups").whereEqualTo("ownerUid", uid).get()
                        .addOnSuccessListener(SuccessListener(GroupQueryCallback(onGroups, 0), 4))
                        .addOnFailureListener(FailureListener(onGroups, 0))
                } else {
                    // Here onGroups is called synchronously, while on the query path it is reached
                    // only after the Firestore task finishes.
                    onGroups.invoke(emptyList<String>())
                }
            }
            4 -> {
                owner.showAvatarPicker()
            }
            5 -> {
                val dialogView = LayoutInflater.from(owner.requireContext())
                    .inflate(R.layout.dialog_edit_text, null)
                val editText = dialogView.findViewById<EditText>(R.id.editText)
                // Prefills the field with the nickname currently shown on screen.
                editText.setText(owner.tvNickname.text)
                editText.inputType = InputType.TYPE_CLASS_TEXT

                val dialog = AlertDialog.Builder(owner.requireContext())
                    .setTitle(owner.getString(R.string.account_change_nickname))
                    .setView(dialogView)
                    .setPositiveButton(owner.getString(R.string.dialog_save)) { _, _ ->
                        val name = editText.text.toString().trim()
                        // The input is trimmed first, so whitespace-only text counts as empty;
                        // because this listener was given to the builder, the dialog closes after
                        // it runs even when the name is rejected.
                        if (name.isNotEmpty()) {
                            owner.updateAccountField("nickname", name,
                                successMsg = "Nickname updated",
                                errorMsg = "Failed to update nickname")
                        } else {
                            owner.toast("Please enter a nickname")
                        }
                    }
                    .setNegativeButton(owner.getString(R.string.dialog_cancel), null)
                    .show()
                // Style the positive/negative buttons
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(owner.requireContext(), R.color.primary))
                    isAllCaps = false
                }
                // Styling has to come after show(), since getButton returns null until the dialog
                // has created its buttons.
                owner.styleNegativeButton(dialog)
            }
            6 -> {
                // Chips dialog has its own custom buttons, no need for automatic styling
                val chipsView = LayoutInflater.from(owner.requireContext())
                    .inflate(R.layout.dialog_email_chips, null)
                val emailInput = chipsView.findViewById<EditText>(R.id.emailInput)
                val verifyEmailBtn = chipsView.findViewById<Button>(R.id.verifyEmailBtn)
                val changeEmailBtn = chipsView.findViewById<Button>(R.id.changeEmailBtn)
                val approveBtn = chipsView.findViewById<Button>(R.id.approveBtn)
                val cancelBtn = chipsView.findViewById<Button>(R.id.cancelBtn)

                // Prefill order: the stored profile email when it is non-empty, else the signed-in
                // account's email, else an empty field.
                emailInput.setText(owner.profile?.email?.takeIf { it.isNotEmpty() } ?: AccountManager.getCurrentUser()?.email ?: "")

                val currentUser = AccountManager.getCurrentUser()
                val isVerified = currentUser?.let { it.isEmailVerified } ?: false
                // The verify button is made visible only when the account has a non-empty email
                // that is not yet verified; with no user the email check fails, so the button
                // keeps the visibility set in the layout.
                if (currentUser?.email?.isNotEmpty() == true && !isVerified) {
                    verifyEmailBtn.visibility = View.VISIBLE
                }

                val chipsDialog = AlertDialog.Builder(owner.requireContext())
                    .setView(chipsView)
                    .create()
                // Removes the default dialog window background behind the custom layout.
                chipsDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                changeEmailBtn.setOnClickListener {
                    val newEmail = emailInput.text.toString().trim()
                    // Only text matching Android's EMAIL_ADDRESS pattern is sent, and the dialog
                    // is dismissed as soon as the update starts rather than when it finishes; the
                    // result reaches the user only through updateAccountField's messages.
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                        owner.updateAccountField("email", newEmail,
                            successMsg = "Check your inbox to verify the new email.",
                            errorMsg = "Failed to initiate email change")
                        chipsDialog.dismiss()
                    } else {
                        owner.toast("Enter a valid email")
                    }
                }
                verifyEmailBtn.setOnClickListener {
                    AccountManager.sendEmailVerification(
                        onSuccess = { owner.toast("Verification email sent") },
                        onFailure = { err -> owner.toast(err.localizedMessage ?: "Failed to send verification") })
                    // The dialog closes at once, without waiting for the request, so its outcome
                    // appears only as a toast.
                    chipsDialog.dismiss()
                }
                approveBtn.setOnClickListener {
                    // This checks the stored profile's nickname, not any text in this dialog,
                    // so a nickname has to be saved before publishing.
                    val name = owner.profile?.nickname?.trim().orEmpty()
                    if (name.isEmpty()) {
                        AlertDialog.Builder(owner.requireContext())
                            .setTitle("Can't save profile")
                            .setMessage("Please set a nickname first to publish your account data.")
                            .setPositiveButton(owner.getString(android.R.string.ok), null)
                            .show()
                        return@setOnClickListener
                    }

                    // The dismissal and the success toast wait for updateLocalData's callback, so
                    // the dialog stays open until that callback runs; on failure it stays open and
                    // only a toast is shown.
                    AccountManager.saveUserProfile(
                        onSuccess = {
                            // Update local data from server save result
                            owner.updateLocalData() {
                                owner.setupProfileActions()
                                app.model.MemoryManager.setSessionCache(AccountManager.buildAccountMap())
                                chipsDialog.dismiss()
                                owner.toast("Profile published")
                            }
                        },
                        onFailure = { e ->
                            owner.toast(e.localizedMessage ?: "Failed to save profile")
                        }
                    )
                }
                cancelBtn.setOnClickListener { chipsDialog.dismiss() }
                chipsView.findViewById<Button>(R.id.removeEmailBtn).setOnClickListener(DialogActionClickListener(1, owner, chipsDialog))
                // The listeners can be attached before show() because these buttons are views in
                // the inflated layout, not the dialog's own buttons.
                chipsDialog.show()
            }
            7 -> {
                val ctx = owner.requireContext()
                val container = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    // 24 dp of padding left and right, 8 dp at the top and none at the bottom,
                    // each converted to pixels.
                    val pad = owner.dpToPx(8)
                    val padH = owner.dpToPx(24)
                    setPadding(padH, pad, padH, 0)
                }

                val firstNameInput = ProfileFragment.createInputField(ctx, owner, owner.getString(R.string.account_first_name))
                val lastNameInput = ProfileFragment.createInputField(ctx, owner, owner.getString(R.string.account_last_name))
                val usernameInput = ProfileFragment.createInputField(ctx, owner, owner.getString(R.string.account_username))
                
                container.addView(firstNameInput)
                container.addView(lastNameInput)
                container.addView(usernameInput)
                
                val dialog = AlertDialog.Builder(ctx)
                    .setTitle(owner.getString(R.string.account_personal_info))
                    .setView(container)
                    .setPositiveButton(owner.getString(R.string.dialog_save), null)
                    .setNegativeButton(owner.getString(R.string.dialog_cancel), null)
                    .show()
                
                // The builder got a null positive listener and this one is set on the button view
                // after show(); this replaces the dialog's default click handling, so the dialog
                // stays open on invalid input and closes only through dialog.dismiss() on success.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(ctx, R.color.primary))
                    isAllCaps = false
                    setOnClickListener {
                        val first = firstNameInput.text.toString().trim()
                        val last = lastNameInput.text.toString().trim()
                        // Usernames are trimmed and lowercased before they are checked and saved,
                        // so "  Name " becomes "name".
                        val username = usernameInput.text.toString().trim().lowercase()
                        
                        // The checks run in order, first name and then username; the last name may
                        // be empty.
                        when {
                            first.isEmpty() -> owner.toast(owner.getString(R.string.account_first_name_required))
                            username.isEmpty() -> owner.toast(owner.getString(R.string.account_username_required))
                            else -> {
                                // updatePersonalInfo runs only from onAvailable; a taken name puts
                                // an error on the username field and keeps the dialog open.
                                AccountManager.isUsernameAvailable(
                                    username = username,
                                    onAvailable = {
                                        AccountManager.updatePersonalInfo(
                                            firstName = first,
                                            lastName = last,
                                            username = username,
                                            onSuccess = {
                                                owner.toast(owner.getString(R.string.account_personal_info_saved))
                                                dialog.dismiss()
                                                owner.updateLocalData {
                                                    owner.setupProfileActions()
                                                    app.model.MemoryManager.setSessionCache(AccountManager.buildAccountMap())
                                                }
                                            },
                                            onFailure = { e -> owner.toast(e.localizedMessage ?: "Failed to save") }
                                        )
                                    },
                                    onTaken = {
                                        usernameInput.error = owner.getString(R.string.account_username_taken)
                                        owner.toast(owner.getString(R.string.account_username_taken))
                                    },
                                    onFailure = { e ->
                                        owner.toast(e.localizedMessage ?: "Failed to check username")
                                    }
                                )
                            }
                        }
                    }
                }
                owner.styleNegativeButton(dialog)
            }
            8 -> {
                val phoneDialogView = LayoutInflater.from(owner.requireContext())
                    .inflate(R.layout.dialog_edit_phone, null)
                
                val countryCodeSpinner = phoneDialogView.findViewById<Spinner>(R.id.countryCodeSpinner)
                val phoneNumberInput = phoneDialogView.findViewById<EditText>(R.id.phoneNumberInput)
                
                // Populate spinner with display names and codes
                val displayNames = owner.resources.getStringArray(R.array.rs_countries_names)
                // countryCodes is read by the same spinner index as displayNames, so both arrays
                // must list the countries in the same order.
                val countryCodes = owner.resources.getStringArray(R.array.rs_dial_codes)
                
                val adapter = ArrayAdapter(owner.requireContext(), android.R.layout.simple_spinner_item, displayNames)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                countryCodeSpinner.adapter = adapter
                
                // Pre-select based on saved countryCode if present
                val savedCc = owner.profile?.countryCode ?: ""
                if (savedCc.isNotEmpty()) {
                    // indexOf returns -1 when the saved code is absent, which leaves the spinner
                    // on its default row; if the code is the third entry, idx is 2 and that row is
                    // selected.
                    val idx = countryCodes.indexOf(savedCc)
                    if (idx >= 0) countryCodeSpinner.setSelection(idx)
                }
                phoneNumberInput.setText(owner.profile?.phone ?: "")
                
                val phoneDialog = AlertDialog.Builder(owner.requireContext())
                    .setTitle(owner.getString(R.string.account_change_phone_title))
                    .setView(phoneDialogView)
                    .setPositiveButton(owner.getString(R.string.account_save), null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                
                phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(owner.requireContext(), R.color.primary))
                    isAllCaps = false
                    // As in kind 7, this listener replaces the default one, so an empty number
                    // keeps the dialog open.
                    setOnClickListener {
                        // The stored value is the dial code at the spinner position, not the
                        // displayed country name.
                        val code = countryCodes[countryCodeSpinner.selectedItemPosition]
                        val rawNumber = phoneNumberInput.text.toString().trim()
                        if (rawNumber.isEmpty()) {
                            owner.toast(owner.getString(R.string.account_phone_required))
                        } else {
                            // phoneCountry is written first and phone only from its onSuccess, so
                            // a failed code write leaves the number untouched; the dialog is
                            // dismissed when the second write starts, not when it completes.
                            owner.updateAccountField("phoneCountry", code, onSuccess = {
                                owner.updateAccountField("phone", rawNumber, successMsg = owner.getString(R.string.phone_updated), errorMsg = owner.getString(R.string.phone_update_failed))
                                phoneDialog.dismiss()
                            }, errorMsg = owner.getString(R.string.phone_update_failed))
                        }
                    }
                }
                owner.styleNegativeButton(phoneDialog)
            }
            9 -> {
                val currentUser = AccountManager.getCurrentUser()
                // When no user is signed in, nothing happens and no toast is shown.
                currentUser?.uid?.let { uid ->
                    val clipboard = owner.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The label only describes the clip; the copied text is the raw uid.
                    val clip = ClipData.newPlainText("VibCall UID", uid)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(owner.requireContext(), owner.getString(R.string.account_uid_copied), Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Reached for any kind without a branch above; the positive button opens the
                // migration feedback email through AccountDialogListener kind 0.
                owner.context?.let { ctx ->
                    AlertDialog.Builder(ctx)
                        .setTitle(owner.getString(R.string.profile_migration_title))
                        .setMessage(owner.getString(R.string.profile_migration_message))
                        .setPositiveButton(owner.getString(R.string.profile_migration_positive), AccountDialogListener(owner, 0))
                        .setNegativeButton(owner.getString(R.string.dialog_cancel), null)
                        .show()
                }
            }
        }
    }
}
