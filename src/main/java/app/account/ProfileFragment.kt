/*
 * Shows the signed-in user's profile and lets them edit it. loadProfile asks AccountManager for
 * the profile through AccountCallback, and bindProfile renders a UserProfile into the views bound
 * in onViewCreated. Each edit dialog writes through AccountManager or a listener class; shown
 * success callbacks replace the cached profile with a copy and call bindProfile again, without
 * reloading. Logout and deletion never navigate from here: the screen changes only when
 * ProfileAuthListener sees the user id become null. The public helpers near the end are called
 * from outside listener classes such as AccountActionListener and EmailActionClickListener, which
 * receive this fragment as their owner.
 */
package app.account

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account2.AccountManager
import app.account2.UserProfile
import coil.load
import coil.transform.CircleCropTransformation
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseUser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the profile most recently rendered or edited, and its views, which are lateinit and only
 * usable after onViewCreated has run.
 */
class ProfileFragment : Fragment() {

    /**
     * Edit callbacks update this with copy, so while it is still null a successful edit leaves it
     * null and bindProfile then returns at once.
     */
    var profile: UserProfile? = null

    lateinit var profileAvatar:          ImageView
    lateinit var btnChangeAvatar:        TextView
    lateinit var profileNicknameDisplay: TextView
    lateinit var tvRoleBadge:            TextView
    lateinit var profileMemberSince:     TextView
    lateinit var tvNickname:             TextView
    lateinit var tvEmail:                TextView
    lateinit var tvEmailStatus:          TextView
    lateinit var tvPhone:                TextView
    lateinit var tvUserId:               TextView

    lateinit var rowNickname:            LinearLayout
    lateinit var rowEmail:               LinearLayout
    lateinit var rowPassword:            LinearLayout
    lateinit var rowPhone:               LinearLayout
    lateinit var rowId:                  LinearLayout

    lateinit var btnUpgradePro:          Button
    lateinit var btnUpgradeTeam:         Button
    lateinit var btnLogout:              Button
    lateinit var btnDeleteAccount:       Button
    /**
     * Assigned first in onViewCreated because its refresh listener must exist before the initial
     * loadProfile call.
     */
    lateinit var swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout

    /**
     * Résultat de la sélection d'image dans la galerie :
     * recadrage local, aperçu immédiat, puis upload et sauvegarde de l'URL.
     */
    val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // ── 1. Libérer le flag de session ──────────────────────────────
        AccountManager.resetImagePickerFlag()

        // A cancelled pick still reaches this line after the flag reset above, so the flag is
        // released on every outcome.
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The picked image URI is read from the result Intent's data; a missing URI ends the
        // handler silently.
        val uri = result.data?.data ?: return@registerForActivityResult

        // ── 2. Recadrage + redimensionnement local ─────────────────────
        val resized = ImageUtils.resizeForAvatar(requireContext(), uri) ?: return@registerForActivityResult

        // ── 3. Aperçu immédiat ─────────────────────────────────────────
        profileAvatar.setImageBitmap(resized)
        // Clears the placeholder background and padding so the bitmap fills the avatar view during
        // the upload.
        profileAvatar.background = null
        // bindProfile only restores the picture on failure, not this padding, so the preview
        // layout persists after an error.
        profileAvatar.setPadding(0, 0, 0, 0)

        // ── 4. Upload + sauvegarde (index -1 = avatar personnalisé) ────
        ImageUtils.uploadAvatar(
            resized,
            onSuccess = { uriStr: String ->
                AccountManager.updateAvatarUrl(
                    uriStr,
                    -1,
                    onSuccess = { profile = profile?.copy(avatarIndex = -1, avatarUrl = uriStr) },
                    onError   = { error: String ->
                        if (isAdded) { bindProfile(profile); Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show() }
                    }
                )
            },
            onError   = { error: String ->
                if (isAdded) { bindProfile(profile); Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show() }
            }
        )
    }

    // ── Cycle de vie ──────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    /**
     * All lateinit views are assigned before loadProfile and the click listeners, because
     * bindProfile writes to every one of them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        profileAvatar          = view.findViewById(R.id.profileAvatar)
        btnChangeAvatar        = view.findViewById(R.id.btnChangeAvatar)
        profileNicknameDisplay = view.findViewById(R.id.profileNicknameDisplay)
        tvRoleBadge            = view.findViewById(R.id.tvRoleBadge)
        profileMemberSince     = view.findViewById(R.id.profileMemberSince)
        tvNickname             = view.findViewById(R.id.tvNickname)
        tvEmail                = view.findViewById(R.id.tvEmail)
        tvEmailStatus          = view.findViewById(R.id.tvEmailStatus)
        tvPhone                = view.findViewById(R.id.tvPhone)
        tvUserId               = view.findViewById(R.id.tvUserId)
        rowNickname            = view.findViewById(R.id.rowNickname)
        rowEmail               = view.findViewById(R.id.rowEmail)
        rowPassword            = view.findViewById(R.id.rowPassword)
        rowPhone               = view.findViewById(R.id.rowPhone)
        rowId                  = view.findViewById(R.id.rowId)
        btnUpgradePro          = view.findViewById(R.id.btnUpgradePro)
        btnUpgradeTeam         = view.findViewById(R.id.btnUpgradeTeam)
        btnLogout              = view.findViewById(R.id.btnLogout)
        btnDeleteAccount       = view.findViewById(R.id.btnDeleteAccount)
        // The refresh spinner is only styled here; its colour comes from the accent resource.
        swipeRefresh.setColorSchemeResources(R.color.accent_orange)
        swipeRefresh.setOnRefreshListener {
            loadProfile()
            // The spinner is hidden right after the request starts, so it does not wait for the
            // profile to arrive.
            swipeRefresh.isRefreshing = false
        }

        // Starts the first load; ProfileAuthListener calls loadProfile again when the same user's
        // auth state fires while this fragment is shown.
        loadProfile()

        // Both the text button and the avatar image open the same picker dialog.
        btnChangeAvatar.setOnClickListener  { showAvatarPicker() }
        profileAvatar.setOnClickListener    { showAvatarPicker() }
        rowNickname.setOnClickListener      { editNickname() }
        rowEmail.setOnClickListener         { editEmail() }
        rowPassword.setOnClickListener      { showPasswordDialog() }
        rowPhone.setOnClickListener         { editPhone() }
        // The id row copies the full uid, whereas tvUserId shows only its first 20 characters.
        rowId.setOnClickListener            { copyUserId() }
        btnUpgradePro.setOnClickListener    { showUpgradeDialog("pro") }
        btnUpgradeTeam.setOnClickListener   { showUpgradeDialog("team") }
        btnLogout.setOnClickListener        { confirmLogout() }
        // Runs last, after btnDeleteAccount has been assigned, because it installs that button's
        // click listener.
        setupProfileActions()
    }

    /**
     * Public because ProfileAuthListener calls it directly on the same-user branch.
     */
    fun loadProfile() {
        // The numeric kind is passed unchanged to AccountCallback; updateLocalData uses the same
        // value so both reload paths bind identically.
        AccountManager.loadCurrentUserProfile(AccountCallback(this, 3))
    }

    // ── Binding ───────────────────────────────────────────────────────────────

      fun bindProfile(profile: UserProfile?) {
          // A null profile changes nothing on screen, so the previous values stay visible.
          profile ?: return
          // Nom
          profileNicknameDisplay.text = profile.nickname.ifEmpty { "—" }

          // Badge rôle
          val (badgeText, badgeColor) = when (profile.role) {
              "admin" -> Pair("🔑 Admin", R.color.accent_red)
              "team"  -> Pair("💎 Team",  R.color.accent_orange)
              "pro"   -> Pair("⭐ Pro",   R.color.accent_orange)
              else    -> Pair("✅ Free",  R.color.text_secondary)
          }
          // Any role other than admin, team or pro, including an empty one, gets the Free badge.
          tvRoleBadge.text = badgeText
          // The colour is resolved from a resource id, so requireContext is needed and the
          // fragment must be attached.
          tvRoleBadge.setTextColor(ContextCompat.getColor(requireContext(), badgeColor))

          // Boutons upgrade selon rôle
          btnUpgradePro.visibility  = if (profile.role == "free") View.VISIBLE else View.GONE
          // Only free shows the Pro offer and only pro shows the Team offer; admin, team and
          // unknown roles show neither.
          btnUpgradeTeam.visibility = if (profile.role == "pro")  View.VISIBLE else View.GONE

          // Membre depuis
          if (profile.createdAt > 0) {
              // The month name follows the device locale, for example 05 mars 2024 on a French
              // device.
              val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
              // createdAt is treated as epoch milliseconds; a value of 0 or less skips the block
              // and leaves the previous text.
              val date = sdf.format(Date(profile.createdAt))
              profileMemberSince.text = getString(R.string.profile_member_since, date)
          }

          // Avatar : URL personnalisée (index -1) ou avatar prédéfini
          when {
              // A custom avatar needs both index -1 and a non-empty URL; index -1 with an empty
              // URL falls to the else branch and shows ic_person.
              profile.avatarIndex == -1 && profile.avatarUrl.isNotEmpty() ->
                  profileAvatar.load(profile.avatarUrl) {
                      // Coil crops the loaded image into a circle; the placeholder and error
                      // drawables are the same generic person icon.
                      transformations(CircleCropTransformation())
                      placeholder(R.drawable.ic_person)
                      error(R.drawable.ic_person)
                  }
              else -> {
                  // Preset indexes 1 to 4 map to drawables; index 0, which the picker also offers,
                  // maps to the generic icon like any other value.
                  val resId = when (profile.avatarIndex) {
                      1    -> R.drawable.avatar_1
                      2    -> R.drawable.avatar_2
                      3    -> R.drawable.avatar_3
                      4    -> R.drawable.avatar_4
                      else -> R.drawable.ic_person
                  }
                  // setImageResource replaces any bitmap or Coil image set earlier, including the
                  // gallery preview.
                  profileAvatar.setImageResource(resId)
              }
          }

          // Détails
          tvNickname.text = profile.nickname.ifEmpty { "—" }
          // The Firestore email takes priority; the Firebase Auth email is only a fallback when
          // the profile field is empty.
          val email = profile.email.ifEmpty {
              AccountManager.getCurrentUser()?.email ?: ""
          }
          // If both sources are empty the row shows a dash and the verification block below is
          // skipped.
          tvEmail.text         = email.ifEmpty { "—" }

          // Vérifier statut email via Firebase utilisateur
          val firebaseUser = AccountManager.getCurrentUser()
          // Verification status is read only after reload, because the cached FirebaseUser flag
          // may be stale.
          if (email.isNotEmpty() && firebaseUser != null) {
              firebaseUser.reload().addOnCompleteListener {
                  // isEmailVerified is read inside the completion listener, so it reflects the
                  // reloaded state whether reload succeeded or not.
                  val verified = firebaseUser.isEmailVerified
                  // activity is null-checked before posting to the UI thread; UI updates are
                  // skipped when the fragment has no activity.
                  activity?.runOnUiThread {
                      tvEmail.setTextColor(
                          ContextCompat.getColor(requireContext(),
                              if (verified) R.color.text_primary else R.color.info_response))
                      // The status label becomes visible only after reload completes, so until
                      // then it keeps its previous state.
                      tvEmailStatus.visibility  = View.VISIBLE
                      tvEmailStatus.text        = if (verified) getString(R.string.profile_verified)
                      else                    getString(R.string.profile_not_verified)
                      tvEmailStatus.setTextColor(
                          ContextCompat.getColor(requireContext(),
                              if (verified) R.color.ok_response else R.color.info_response))
                  }
              }
          } else {
              // Without an email or a signed-in user, the colour is reset and the status is
              // hidden, so no stale status stays from an earlier bind.
              tvEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
              tvEmailStatus.visibility  = View.GONE
          }

          // A second lookup of the current user, used for the password row and the phone fallback.
          val user = AccountManager.getCurrentUser()
          // Mot de passe : visible seulement si email/mot de passe
          val hasPassword = user?.providerData
              ?.any { it.providerId == "password" } == true
          // Only accounts with a password provider can change their password, so the row is hidden
          // for other sign-in methods.
          rowPassword.visibility = if (hasPassword) View.VISIBLE else View.GONE

          // Téléphone : Firestore en priorité, puis Firebase Auth
          val phoneDisplay = profile.phone.ifEmpty { user?.phoneNumber ?: "" }
          // A number already starting with + is shown as is; otherwise the country code is
          // prefixed, e.g. 612345678 with +33 gives +33 612345678.
          tvPhone.text = if (phoneDisplay.isEmpty()) "—" else {
              if (phoneDisplay.startsWith("+") || profile.countryCode.isEmpty())
                  // Without a country code the local number is shown alone.
                  phoneDisplay
              else
                  "${profile.countryCode} $phoneDisplay"
          }

          // ID tronqué
          tvUserId.text = "${profile.uid.take(20)}…"
      }

    // ── Avatar ────────────────────────────────────────────────────────────────
    /**
     * Affiche le choix d'un avatar prédéfini ou d'une image de la galerie.
     */
    fun showAvatarPicker() {
        // A null parent means the dialog layout gets no layout params from a parent; AlertDialog
        // supplies them through setView.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_avatar_picker, null)
        // create is used instead of show so the window background can be changed before display.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        // A transparent window lets the custom layout's own background and corners show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The list position is the avatar index saved, so avatar0 stores 0 and avatar4 stores 4;
        // reordering this list changes the stored values.
        listOf(R.id.avatar0, R.id.avatar1, R.id.avatar2, R.id.avatar3, R.id.avatar4)
            .forEachIndexed { index, id ->
                dialogView.findViewById<ImageView>(id).setOnClickListener {
                    // The dialog closes before the write, so a failure is reported only by a
                    // toast.
                    dialog.dismiss()
                    // An empty URL is stored with the preset index, so bindProfile never mistakes
                    // a preset for a custom image.
                    AccountManager.updateAvatarUrl(
                        "",
                        index,
                        onSuccess = {
                            profile = profile?.copy(avatarIndex = index, avatarUrl = "")
                            if (isAdded) bindProfile(profile)
                        },
                        onError   = { error: String ->
                            if (isAdded) Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                        }
                    )
                }
            }

        // Opening the gallery dismisses the picker; the result arrives later in
        // imagePickerLauncher.
        dialogView.findViewById<Button>(R.id.btnPickGallery).setOnClickListener {
            dialog.dismiss()
            // The flag is reset before launching as well as in the result handler, so both ends of
            // the gallery round trip clear it.
            AccountManager.resetImagePickerFlag()
            // The pair is passed unchanged to ImageUtils.openGallery together with the launcher
            // registered on this fragment.
            ImageUtils.openGallery(imagePickerLauncher, Pair(1, 1))
        }
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        // Only the cancel button or an avatar choice dismisses the dialog from code; every other
        // choice is handled by the listeners above.
        dialog.show()
    }

    // ── Édition profil (dialogues) ────────────────────────────────────────────

    private fun editNickname() {
         // The one-argument lambda selects the plain text layout in showEditDialog.
         showProfileEditDialog(
             titleRes    = R.string.nickname_change_title,
             hintRes     = R.string.nickname_change_hint,
             currentText = profile?.nickname,
             onConfirm   = { newNickname ->
                 AccountManager.updateNickname(newNickname,
                     onSuccess = { profile = profile?.copy(nickname = newNickname); if (isAdded) bindProfile(profile) },
                     onError   = { error: String ->
                         if (isAdded) Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                     })
             }
         )
    }

    /**
     * Uses the one-argument overload, but showEditDialog recognises the email title and installs
     * EmailActionClickListener instead of the plain text handler.
     */
    private fun editEmail() {
         // currentText also becomes the address used by the resend-verification neutral button.
         showProfileEditDialog(
             titleRes    = R.string.email_change_title,
             hintRes     = R.string.email_change_hint,
             currentText = profile?.email,
             onConfirm   = { newEmail ->
                 changeEmail(newEmail)
             }
         )
    }

    /**
     * Public so that email listeners can start the change after validating the address; newEmail
     * is handed to EmailUpdateCallback as well.
     */
    fun changeEmail(newEmail: String) {
        AccountManager.updateEmail(newEmail, EmailUpdateCallback(this, newEmail))
    }

    /**
     * Sends a reset link instead of changing the password in place; it is reached from the neutral
     * button of showPasswordDialog.
     */
    private fun changePassword() {
        // The Firebase Auth email takes priority here, the reverse of bindProfile, where the
        // Firestore email comes first.
        val email = AccountManager.getCurrentUser()?.email
            ?: profile?.email.orEmpty()
        // A blank address, e.g. on a phone-only account, stops with a toast before any request is
        // made.
        if (email.isBlank()) {
            Toast.makeText(requireContext(), getString(R.string.password_reset_no_email), Toast.LENGTH_SHORT).show()
            return
        }
        // The success toast shows the address the link was sent to.
        AccountManager.sendPasswordResetEmail(
            email     = email,
            onSuccess = {
                if (isAdded) Toast.makeText(requireContext(), getString(R.string.password_reset_sent, email), Toast.LENGTH_SHORT).show()
            },
            onError   = { error: String ->
                if (isAdded) Toast.makeText(requireContext(), getString(R.string.toast_error_generic, error), Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * The two-argument lambda selects the phone layout with the country spinner in showEditDialog.
     */
    private fun editPhone() {
         // currentText is the local number only, without the country code.
         showProfileEditDialog(
             titleRes    = R.string.phone_change_title,
             hintRes     = R.string.phone_change_hint,
             currentText = profile?.phone,
             onConfirm   = { newPhone, countryCode  ->
                 val fullPhone = if (newPhone.isBlank()) "" else "$countryCode $newPhone"
                 updatePhone(
                     localNumber = newPhone,
                     countryCode = countryCode,
                     displayPhone = fullPhone)
             }
         )
    }

    /**
     * displayPhone appears only in the failure message; on success the number and the code are
     * stored separately.
     */
    fun updatePhone(localNumber: String, countryCode: String, displayPhone: String) {
        // The callback gets a single Boolean; a failure carries no detail to show.
        AccountManager.updatePhone(localNumber, countryCode) { success ->
            if (success) {
                // Stored as separate fields, which bindProfile joins back for display unless the
                // number starts with +.
                profile = profile?.copy(phone = localNumber, countryCode = countryCode)
                // The profile copy is updated even when detached; only the rebinding needs the
                // fragment to be attached.
                if (isAdded) bindProfile(profile)
            } else if (isAdded) {
                // LENGTH_LONG gives the user time to read the number that failed.
                Toast.makeText(requireContext(), getString(R.string.phone_update_failed, displayPhone), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Copies the full uid, not the truncated text shown in tvUserId.
     */
    private fun copyUserId() {
        // The system service is cast to the framework ClipboardManager.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE)
                as android.content.ClipboardManager
        // The label passed to newPlainText is only a description of the clip; the pasted text is
        // the uid.
        clipboard.setPrimaryClip(
            android.content.ClipData.newPlainText("User ID", profile?.uid)
        )
        // The toast is shown right after the copy, with no callback.
        Toast.makeText(requireContext(), getString(R.string.profile_id_copied), Toast.LENGTH_SHORT).show()
    }

    // ── Upgrade & contact ─────────────────────────────────────────────────────

    private fun showUpgradeDialog(targetRole: String) {
        // Only pro and team have dialogs; any other role returns before anything is shown.
        val (titleRes, msgRes) = when (targetRole) {
            "pro"  -> Pair(R.string.upgrade_pro_title,  R.string.upgrade_pro_message)
            "team" -> Pair(R.string.upgrade_team_title, R.string.upgrade_team_message)
            else -> return
        }
        // The contact button builds a subject from the nickname and target role and opens the
        // email composer.
        AlertDialog.Builder(requireContext(), R.style.DarkDialog)
            .setTitle(titleRes)
            .setMessage(msgRes)
            .setPositiveButton(R.string.upgrade_contact) { _, _ ->
                sendFeedbackEmail(getString(R.string.feedback_subject_upgrade, profile?.nickname, targetRole))
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    /**
     * Public so that other listeners can open the composer with their own subject.
     */
    fun sendFeedbackEmail(subject: String) {
        // ACTION_SENDTO with a mailto URI matches only apps that handle mailto links.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:contact@feedback.example")
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        // Without a matching app, startActivity throws; the catch turns that into a toast instead
        // of a crash.
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "Aucune application email trouvée", Toast.LENGTH_LONG).show()
        }
    }

    // ── Déconnexion & suppression ─────────────────────────────────────────────

    private fun confirmLogout() {
        // The confirm colour marks the logout as a danger action.
        showConfirmDialog(
            title         = getString(R.string.logout_confirm_title),
            message       = getString(R.string.logout_confirm_message),
            positiveText  = getString(R.string.logout_confirm_yes),
            positiveColor = R.color.danger_zone
        ) {
            // The action number is passed as given; this method itself never leaves the screen.
            AccountAction(this, 0)() // → ProfileAuthListener gère la redirection
        }
    }

    /**
     * Asks for plain confirmation and then deletes directly, without the password check in
     * showReauthDialog.
     */
    private fun confirmDeleteAccount() {
         // Uses the same danger colour as the logout confirmation.
         showConfirmDialog(
             title         = getString(R.string.delete_confirm_title),
             message       = getString(R.string.delete_confirm_message),
             positiveText  = getString(R.string.delete_confirm_yes),
             positiveColor = R.color.danger_zone
         ) {
             deleteAccount() // → ProfileAuthListener gère la redirection
         }
    }

    /**
     * Public so that showReauthDialog and the listeners can start the deletion after their own
     * checks.
     */
    fun deleteAccount() {
        // The button is disabled before the request so repeated taps cannot send a second
        // deletion.
        btnDeleteAccount.isEnabled = false
        // The label shows progress while the request runs.
        btnDeleteAccount.text = getString(R.string.profile_deleting)
        // Success does nothing here; the button stays disabled until the screen is replaced.
        AccountManager.deleteAccount(
            onSuccess = {
                // La redirection est gérée par ProfileAuthListener
            },
            onError   = { error: String ->
                if (isAdded) {
                    // The button is restored only while attached, but the error is still forwarded
                    // below in every case.
                    btnDeleteAccount.isEnabled = true
                    btnDeleteAccount.text = getString(R.string.delete_account)
                }
                AccountCallback(this, 2)(error)
            }
        )
    }

    // ── Dialogue générique ────────────────────────────────────────────────────

    fun showConfirmDialog(
        title:         String,
        message:       String,
        positiveText:  String,
        positiveColor: Int,
        onConfirm:     () -> Unit
    ) {
        // show returns the dialog, and its buttons only exist after it is shown, so styling must
        // come after this call.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onConfirm() }
            .setNegativeButton(getString(R.string.dialog_cancel), null)
            .show()

        // getButton can return null, hence the safe call; the colour, case and size apply only to
        // the confirm button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.run {
            setTextColor(ContextCompat.getColor(requireContext(), positiveColor))
            isAllCaps   = false
            textSize    = 14f
        }
        // The cancel button gets the shared secondary styling.
        styleNegativeButton(dialog)
    }

    /**
     * Called after show by every dialog in this class that has a cancel button, so all cancel
     * buttons look the same.
     */
    fun styleNegativeButton(dialog: AlertDialog) {
        // A dialog without a negative button returns null here and is left unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.run {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
            isAllCaps = false
        }
    }

    // ── Utilitaires ───────────────────────────────────────────────────────────

    /** Champ de saisie masqué pour un mot de passe. */
    fun createPasswordField(context: Context, hint: String): EditText =
        EditText(context).apply {
            // The hint is the only per-field text; the input type, colours and margin are the same
            // for every field.
            this.hint = hint
            // The password variation masks input; createInputField replaces this with plain text.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            setHintTextColor(ContextCompat.getColor(context, R.color.text_hint))
            // Full width with an 8 dp bottom margin, so stacked fields in showPasswordDialog are
            // spaced evenly.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dpToPx(8) }
        }

    /**
     * Static helpers that take the fragment or the views as arguments, so listener classes can
     * call them without their own fields.
     */
    companion object {
        /** Champ de saisie en clair : celui de createPasswordField, sans masquage. */
        fun createInputField(ctx: Context, owner: ProfileFragment, hint: String): EditText =
            owner.createPasswordField(ctx, hint).apply { inputType = InputType.TYPE_CLASS_TEXT }

        /** Nom sous lequel les écouteurs appellent updateConfirmButton (ci-dessous, dans ce companion). */
        fun applyButtonState(map: Map<String, Boolean>, button: Button, statusView: TextView) =
            updateConfirmButton(map, button, statusView)

        /**
         * Forwards to the instance bindProfile; it takes a non-null profile, so the null check
         * there never fires on this path.
         */
        fun bindProfile(fragment: ProfileFragment, profile: UserProfile) = fragment.bindProfile(profile)

        /** Active le bouton seulement si toutes les conditions sont remplies, sinon affiche l'avertissement. */
        fun updateConfirmButton(checks: Map<String, Boolean>, button: Button, warningView: TextView) {
            // all is true for an empty map, so with no checks the button is enabled.
            val allValid = checks.values.all { it }
            // Example: {"a" to true, "b" to false} gives false, so the button is disabled and the
            // warning is shown.
            button.isEnabled = allValid
            // The disabled button stays visible at 45 % opacity instead of being hidden.
            button.alpha = if (allValid) 1.0f else 0.45f
            // The warning appears exactly when at least one check fails.
            warningView.visibility = if (allValid) View.GONE else View.VISIBLE
        }
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.5 before truncation, so 22 px; 24
     * dp at density 1.5 gives 36.
     */
    fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    // ── Membres appelés par les écouteurs du profil ───────────────────────────

    fun toast(msg: String) { if (isAdded) Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }

    /** Écrit un champ de users/{uid}, puis affiche le message de réussite ou d'erreur. */
    fun updateAccountField(field: String, value: String, successMsg: String? = null, errorMsg: String, onSuccess: () -> Unit = {}) {
        // With no signed-in user, the error toast is shown and nothing is written; return toast
        // gives Unit.
        val uid = AccountManager.getCurrentUser()?.uid ?: return toast(errorMsg)
        // Firestore update changes only this field and fails when the document does not exist,
        // which reaches the failure toast.
        AccountManager.firestore.collection("users").document(uid).update(field, value)
            .addOnSuccessListener { if (isAdded) { successMsg?.let { toast(it) }; onSuccess() } }
            .addOnFailureListener { if (isAdded) toast(errorMsg) }
    }

    /** Recharge le profil comme loadProfile, puis exécute onDone. */
    fun updateLocalData(onDone: () -> Unit) =
        AccountManager.loadCurrentUserProfile { loaded -> AccountCallback(this, 3)(loaded); onDone() }

    /** Relie AccountActionListener aux contrôles des actions qu'aucun autre contrôle ne sert. */
    fun setupProfileActions() {
        // With no view there is nothing to wire, so this returns without touching any button.
        val root = view ?: return
        // The delete button uses action kind 3 through AccountActionListener, not
        // confirmDeleteAccount.
        btnDeleteAccount.setOnClickListener(AccountActionListener(this, 3))
        // Each id must exist in the profile layout, because findViewById is used without a null
        // check here; the numbers are passed as given.
        mapOf(R.id.btnEmailOptions to 6, R.id.btnPersonalInfo to 7, R.id.btnSyncInfo to 0,
            R.id.btnDeactivate to 1, R.id.btnMigration to 10)
            .forEach { (id, kind) -> root.findViewById<View>(id).setOnClickListener(AccountActionListener(this, kind)) }
    }

    /** Confirme l'identité (mot de passe, si le compte en a un) puis supprime le compte. */
    fun showReauthDialog() {
        // Reauthentication needs an email and a password provider; without either, the account is
        // deleted at once.
        val user = AccountManager.getCurrentUser()
        val email = user?.email
        // Phone-only or social accounts skip the dialog and go straight to deleteAccount.
        if (email.isNullOrEmpty() || user.providerData.none { it.providerId == "password" }) return deleteAccount()
        // A masked field reads the current password.
        val field = createPasswordField(requireContext(), getString(R.string.lay_password))
        // The credential is built only after the click, from the text typed at that moment.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_reauth_title)
            .setView(field)
            .setPositiveButton(R.string.delete_confirm_yes) { _, _ ->
                user.reauthenticate(EmailAuthProvider.getCredential(email, field.text.toString()))
                    .addOnSuccessListener { deleteAccount() }
                    .addOnFailureListener(ToastFailureListener(this, 0))
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
        // The positive button keeps the builder's listener, so the dialog closes on tap before
        // reauthentication finishes.
        styleNegativeButton(dialog)
    }

    /** Retire la connexion e-mail / mot de passe du compte. */
    fun disconnectProvider() = AccountAction(this, 2)()

    /** Code SMS de reconnexion envoyé : dialogue du code, qui réauthentifie puis relance le changement d'e-mail. */
    fun onPhoneCodeSent(verificationId: String, phone: String, pendingEmail: String) =
        VerificationDialogAction(this, phone, pendingEmail, 0)(verificationId)

    /** Code vérifié sans saisie : même suite, le changement d'e-mail est relancé. */
    fun onPhoneVerified(user: FirebaseUser?, pendingEmail: String) =
        NicknameUpdateCallback(this, pendingEmail, 1)(null)

    /** Changement du mot de passe avec l'actuel ; le bouton neutre envoie l'e-mail de réinitialisation. */
    private fun showPasswordDialog() {
        // Three masked fields are built from these resources in this order: current, new and
        // confirmation.
        val ctx = requireContext()
        // AccountActionListener receives the fields by position, so reordering this list changes
        // which text it reads as which.
        val fields = listOf(R.string.profile_password_current, R.string.profile_password_new, R.string.lay_confirm_password)
            .map { createPasswordField(ctx, getString(it)) }
        // The vertical box holds the three fields with 24 dp side padding.
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(24), dpToPx(8), dpToPx(24), 0)
            fields.forEach { addView(it) }
        }
        // The positive button gets a null listener here and a real one after show, so a failed
        // check does not close the dialog.
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(R.string.profile_password_title)
            .setView(box)
            .setPositiveButton(R.string.dialog_save, null)
            .setNeutralButton(R.string.auth_reset_password) { _, _ -> changePassword() }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
        // getButton works only after show; the listener is given the three fields, the context,
        // this fragment and the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            app.group.AccountActionListener(fields[0], fields[1], fields[2], ctx, this, dialog))
        // The neutral reset button keeps its builder listener and closes the dialog when tapped.
        styleNegativeButton(dialog)
    }

    /** Dialogue d'édition : texte (pseudo, e-mail ; confirmation à 1 argument) ou téléphone avec indicatif (2 arguments). */
    fun showProfileEditDialog(titleRes: Int, hintRes: Int, currentText: String?, onConfirm: (String) -> Unit) =
        showEditDialog(titleRes, hintRes, currentText, onConfirm)

    /**
     * The two-argument overload is told apart at runtime in showEditDialog, because Kotlin lambdas
     * implement the FunctionN interface of their arity.
     */
    fun showProfileEditDialog(titleRes: Int, hintRes: Int, currentText: String?, onConfirm: (String, String) -> Unit) =
        showEditDialog(titleRes, hintRes, currentText, onConfirm)

    /**
     * The cast is needed because onConfirm arrives as Function<Unit> and is called as a
     * one-argument function.
     */
    @Suppress("UNCHECKED_CAST")
    private fun showEditDialog(titleRes: Int, hintRes: Int, currentText: String?, onConfirm: Function<Unit>) {
        // A two-argument callback means the phone layout; any other callback means the plain text
        // layout.
        val phone = onConfirm is Function2<*, *, *>
        // The layout chosen here decides which input id and whether a spinner exist.
        val view = layoutInflater.inflate(if (phone) R.layout.dialog_edit_phone else R.layout.dialog_edit_text, null)
        // The phone layout reads phoneNumberInput, the text layout reads editText.
        val input = view.findViewById<EditText>(if (phone) R.id.phoneNumberInput else R.id.editText)
        input.hint = getString(hintRes)
        // A null currentText leaves the field empty.
        input.setText(currentText)
        // In the text layout this lookup gives null, so the spinner calls below are skipped.
        val spinner = view.findViewById<Spinner?>(R.id.countryCodeSpinner)
        // Names and dial codes are read from two parallel arrays, so position i of one must match
        // position i of the other.
        val codes = resources.getStringArray(R.array.rs_dial_codes)
        spinner?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.rs_countries_names))
        // A code that is missing or null gives index -1, which is raised to 0, the first country.
        spinner?.setSelection(codes.indexOf(profile?.countryCode).coerceAtLeast(0))
        // The email variant is chosen by comparing the title resource, so any other title never
        // gets the resend button or the email listener.
        val email = titleRes == R.string.email_change_title
        // Positive and neutral buttons get null listeners so their own listeners, set after show,
        // decide when the dialog closes.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setView(view)
            .setPositiveButton(R.string.dialog_save, null)
            .setNegativeButton(R.string.dialog_cancel, null)
            .apply { if (email) setNeutralButton(R.string.profile_resend_verification, null) }
            .show()
        // E-mail : le bouton neutre renvoie l'e-mail de vérification à l'adresse actuelle
        if (email) dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(EmailActionClickListener(this, currentText.orEmpty(), dialog, 0))
        // Exactly one of three listeners is installed, in order: phone first, then email, then
        // plain text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            // Téléphone : code SMS, liaison du numéro, puis updatePhone(numéro, indicatif, …) comme onConfirm
            if (phone) app.group.DialogActionListener(input, codes, spinner!!, this, dialog, 1)
            // E-mail : adresse validée, puis changeEmail comme onConfirm
            else if (email) EmailActionClickListener(input, this, dialog)
            else View.OnClickListener {
                // The text is trimmed before the check, so spaces alone count as empty.
                val text = input.text.toString().trim()
                // An empty value shows an error on the field and keeps the dialog open.
                if (text.isEmpty()) input.error = getString(R.string.accountpopup_error_empty)
                else { dialog.dismiss(); (onConfirm as (String) -> Unit)(text) }
            })
        // The cancel button is styled last, after all listeners are in place.
        styleNegativeButton(dialog)
    }
}
