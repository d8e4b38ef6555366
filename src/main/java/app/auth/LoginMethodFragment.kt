/*
 * Lets the user pick SMS, email or Google verification and keeps the screen in step with that
 * choice. onViewCreated binds every view, adds a Google icon to the Google method button, and
 * gives each clickable button its own AuthClickListener built with this fragment and a distinct
 * integer. selectMethod is the one place that changes selectedMethod, and it updates button
 * colours and section visibility at the same time. The Google activity-result callback always
 * hides the loading overlay first, then hands the returned data to AccountManager and navigates
 * through the grandparent HostFragment on success. showLoading and hideLoading switch the overlay
 * and both action buttons together, so the buttons stay disabled while the overlay is shown.
 */
package app.auth

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.account.HostFragment
import app.account2.AccountManager

class LoginMethodFragment : Fragment() {

    /**
     * onViewCreated does not call selectMethod, so the highlighted button and the visible section
     * at start come from the layout until selectMethod runs.
     */
    var selectedMethod = VerificationMethod.SMS

    private lateinit var btnMethodSms: Button
    private lateinit var btnMethodEmail: Button
    private lateinit var btnMethodGoogle: Button
    /**
     * The non-private lateinit views are assigned only in onViewCreated, so reading them before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var editNickname: EditText
    private lateinit var sectionSms: LinearLayout
    private lateinit var sectionEmail: LinearLayout
    private lateinit var sectionGoogle: LinearLayout
    lateinit var btnCountryCode: Button
    lateinit var editPhone: EditText
    lateinit var editEmail: EditText
    lateinit var editPassword: EditText
    lateinit var editConfirmPassword: EditText
    private lateinit var editDisplayName: EditText
    private lateinit var btnSubmit: Button
    private lateinit var btnGoogleSignIn: Button
    private lateinit var loadingOverlay: LinearLayout
    private lateinit var tvLoadingMsg: TextView

    var countryCode = "+33" // default France

    /** Listener pour les résultats de Google Sign-In via startActivityForResult */
    val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        hideLoading()
        // Only RESULT_OK reaches AccountManager; any other result code, not just a user cancel,
        // ends in the short cancellation toast.
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            // Both callbacks check isAdded first, so they do nothing once the fragment is no
            // longer attached.
            AccountManager.handleGoogleSignInResult(
                data = data,
                onSuccess = {
                    if (isAdded) {
                        (parentFragment?.parentFragment as? HostFragment)?.navigateToJoinNetwork()
                    }
                },
                onError = { msg ->
                    if (isAdded) {
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
                    }
                }
            )
        } else {
            Toast.makeText(requireContext(), "Connexion Google annulée", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_login_method, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnMethodSms = view.findViewById(R.id.btnMethodSms)
        btnMethodEmail = view.findViewById(R.id.btnMethodEmail)
        btnMethodGoogle = view.findViewById(R.id.btnMethodGoogle)
        editNickname = view.findViewById(R.id.editNickname)
        sectionSms = view.findViewById(R.id.sectionSms)
        sectionEmail = view.findViewById(R.id.sectionEmail)
        sectionGoogle = view.findViewById(R.id.sectionGoogle)
        btnCountryCode = view.findViewById(R.id.btnCountryCode)
        btnCountryCode.text = countryCode
        editPhone = view.findViewById(R.id.editPhone)
        editEmail = view.findViewById(R.id.editEmail)
        editPassword = view.findViewById(R.id.editPassword)
        editConfirmPassword = view.findViewById(R.id.editConfirmPassword)
        editDisplayName = view.findViewById(R.id.editDisplayName)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        btnGoogleSignIn = view.findViewById(R.id.btnGoogleSignIn)
        loadingOverlay = view.findViewById(R.id.loadingOverlay)
        tvLoadingMsg = view.findViewById(R.id.tvLoadingMsg)

        // ── Icône Google sur le bouton "Google" ──
        val d = resources.displayMetrics.density
        // Converts dp to pixels and truncates: at density 2.0 the icon is 28 px with 8 px of
        // padding, and at density 1.5 it is 21 px with 6 px of padding.
        val googleIcSize = (14 * d).toInt()  // 14dp
        // mutate keeps the tint and bounds changes off other users of the same drawable, and
        // setTintList(null) leaves the icon in its own colours. Bounds must be set because
        // setCompoundDrawablesRelative uses the drawable's existing bounds. If the drawable is
        // null, the button gets no icon.
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_google)?.mutate()?.apply {
            setTintList(null)
            setBounds(0, 0, googleIcSize, googleIcSize)
        }?.let { icon ->
            btnMethodGoogle.setCompoundDrawablesRelative(icon, null, null, null)
            btnMethodGoogle.compoundDrawablePadding = (4 * d).toInt()
        }

        // The integer picks the listener's behaviour, and each button gets a separate listener
        // instance.
        btnMethodSms.setOnClickListener(AuthClickListener(this, 3))
        btnMethodEmail.setOnClickListener(AuthClickListener(this, 4))
        btnMethodGoogle.setOnClickListener(AuthClickListener(this, 5))

        btnCountryCode.setOnClickListener(AuthClickListener(this, 2))

        btnSubmit.setOnClickListener(AuthClickListener(this, 0))
        btnGoogleSignIn.setOnClickListener(AuthClickListener(this, 1))
    }

    /**
     * Colours are resolved through requireContext on every call, so this must run only while the
     * fragment is attached.
     */
    fun selectMethod(method: VerificationMethod) {
        selectedMethod = method
        val selectedBg = requireContext().getColor(R.color.nv_primary)
        val unselectedBg = requireContext().getColor(R.color.nv_surface)
        val selectedText = requireContext().getColor(R.color.nv_text_primary)
        val unselectedText = requireContext().getColor(R.color.nv_text_secondary)
        // The local function captures the four colours resolved above, so all three buttons are
        // styled from the same values.
        fun styleMethodButton(btn: Button, selected: Boolean) {
            btn.backgroundTintList = ColorStateList.valueOf(
                if (selected) selectedBg
                else unselectedBg
            )
            btn.setTextColor(
                if (selected) selectedText
                else unselectedText
            )
        }
        // method can equal only one value, so exactly one button gets the selected colours and the
        // other two get the unselected ones.
        styleMethodButton(btnMethodSms, method == VerificationMethod.SMS)
        styleMethodButton(btnMethodEmail, method == VerificationMethod.EMAIL)
        styleMethodButton(btnMethodGoogle, method == VerificationMethod.GOOGLE)

        // GONE also removes the layout space of the hidden sections. For EMAIL, only sectionEmail
        // shows, and the submit button and nickname field stay visible. For GOOGLE, the submit
        // button and nickname are both hidden as well.
        sectionSms.visibility = if (method == VerificationMethod.SMS) View.VISIBLE else View.GONE
        sectionEmail.visibility = if (method == VerificationMethod.EMAIL) View.VISIBLE else View.GONE
        sectionGoogle.visibility = if (method == VerificationMethod.GOOGLE) View.VISIBLE else View.GONE
        btnSubmit.visibility = if (method == VerificationMethod.GOOGLE) View.GONE else View.VISIBLE
        editNickname.visibility = if (method == VerificationMethod.GOOGLE) View.GONE else View.VISIBLE
    }

    private fun showCountryCodePicker() {
        val options = VerificationMethod.COUNTRY_CODES
        val labels = options.map { "${it.flag} ${it.name}  ${it.prefix}" }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.auth_select_country))
            .setItems(labels) { _, which ->
                countryCode = options[which].prefix
                btnCountryCode.text = "${options[which].flag} ${options[which].prefix} ▾"
            }
            .show()
    }

    private fun onSubmitClicked() {
        val nickname = editNickname.text.toString().trim()
        val formattedPhone = "$countryCode${editPhone.text.toString().trim()}"
        (parentFragment?.parentFragment as? HostFragment)?.navigateToOtpVerify(
            phone = formattedPhone,
            verificationId = "",
            isNewAccount = true,
            method = selectedMethod,
            credentials = collectCredentials(),
            nickname = nickname
        )
    }

    private fun collectCredentials(): Map<String, String> = when (selectedMethod) {
        VerificationMethod.SMS -> mapOf(
            "phone" to "$countryCode${editPhone.text.toString().trim()}",
            "nickname" to editNickname.text.toString().trim()
        )
        VerificationMethod.EMAIL -> mapOf(
            "email" to editEmail.text.toString().trim(),
            "password" to editPassword.text.toString(),
            "nickname" to editNickname.text.toString().trim()
        )
        VerificationMethod.GOOGLE -> mapOf(
            "nickname" to editDisplayName.text.toString().trim()
        )
    }

    private fun launchGoogleIntent() {
        showLoading(getString(R.string.auth_google_signing_in))
        googleSignInLauncher.launch(AccountManager.googleSignInIntent(requireContext()))
    }

    /**
     * There is no isAdded check here, unlike hideLoading, so callers must ensure the view is
     * bound.
     */
    fun showLoading(message: String) {
        tvLoadingMsg.text = message
        loadingOverlay.visibility = View.VISIBLE
        btnSubmit.isEnabled = false
        btnGoogleSignIn.isEnabled = false
    }

    fun hideLoading() {
        // Returns early when detached, because the sign-in result callback calls this without
        // checking isAdded first.
        if (!isAdded) return
        loadingOverlay.visibility = View.GONE
        btnSubmit.isEnabled = true
        btnGoogleSignIn.isEnabled = true
    }
}
