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
import app.account.AuthHostFragment
import app.account2.AccountManager

class LoginMethodFragment : Fragment() {

    private var selectedMethod = VerificationMethod.SMS

    private lateinit var btnMethodSms: Button
    private lateinit var btnMethodEmail: Button
    private lateinit var btnMethodGoogle: Button
    private lateinit var editNickname: EditText
    private lateinit var sectionSms: LinearLayout
    private lateinit var sectionEmail: LinearLayout
    private lateinit var sectionGoogle: LinearLayout
    private lateinit var btnCountryCode: Button
    private lateinit var editPhone: EditText
    private lateinit var editEmail: EditText
    private lateinit var editPassword: EditText
    private lateinit var editDisplayName: EditText
    private lateinit var btnSubmit: Button
    private lateinit var btnGoogleSignIn: Button
    private lateinit var loadingOverlay: LinearLayout
    private lateinit var tvLoadingMsg: TextView

    private var countryCode = "+33" // default France

    /** Listener pour les résultats de Google Sign-In via startActivityForResult */
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        hideLoading()
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            AccountManager.handleGoogleSignInResult(
                data = data,
                onAuthSuccess = {
                    if (isAdded) {
                        (parentFragment as? AuthHostFragment)?.navigateToJoinNetwork()
                    }
                },
                onAuthError = { msg ->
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
        editPhone = view.findViewById(R.id.editPhone)
        editEmail = view.findViewById(R.id.editEmail)
        editPassword = view.findViewById(R.id.editPassword)
        editDisplayName = view.findViewById(R.id.editDisplayName)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        btnGoogleSignIn = view.findViewById(R.id.btnGoogleSignIn)
        loadingOverlay = view.findViewById(R.id.loadingOverlay)
        tvLoadingMsg = view.findViewById(R.id.tvLoadingMsg)

        // ── Icône Google sur le bouton "Google" ──
        val d = resources.displayMetrics.density
        val googleIcSize = (14 * d).toInt()  // 14dp
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_google)?.mutate()?.apply {
            setTintList(null)
            setBounds(0, 0, googleIcSize, googleIcSize)
        }?.let { icon ->
            btnMethodGoogle.setCompoundDrawablesRelative(icon, null, null, null)
            btnMethodGoogle.compoundDrawablePadding = (4 * d).toInt()
        }

        btnMethodSms.setOnClickListener { selectMethod(VerificationMethod.SMS) }
        btnMethodEmail.setOnClickListener { selectMethod(VerificationMethod.EMAIL) }
        btnMethodGoogle.setOnClickListener { selectMethod(VerificationMethod.GOOGLE) }

        btnCountryCode.setOnClickListener { showCountryCodePicker() }

        btnSubmit.setOnClickListener { onSubmitClicked() }
        btnGoogleSignIn.setOnClickListener { launchGoogleIntent() }
    }

    private fun selectMethod(method: VerificationMethod) {
        selectedMethod = method
        val selectedBg = requireContext().getColor(R.color.nv_primary)
        val unselectedBg = requireContext().getColor(R.color.nv_surface)
        val selectedText = requireContext().getColor(R.color.nv_text_primary)
        val unselectedText = requireContext().getColor(R.color.nv_text_secondary)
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
        styleMethodButton(btnMethodSms, method == VerificationMethod.SMS)
        styleMethodButton(btnMethodEmail, method == VerificationMethod.EMAIL)
        styleMethodButton(btnMethodGoogle, method == VerificationMethod.GOOGLE)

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
        (parentFragment as? AuthHostFragment)?.navigateToOtpVerify(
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

    private fun showLoading(message: String) {
        tvLoadingMsg.text = message
        loadingOverlay.visibility = View.VISIBLE
        btnSubmit.isEnabled = false
        btnGoogleSignIn.isEnabled = false
    }

    private fun hideLoading() {
        if (!isAdded) return
        loadingOverlay.visibility = View.GONE
        btnSubmit.isEnabled = true
        btnGoogleSignIn.isEnabled = true
    }
}
