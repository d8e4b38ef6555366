package app.auth

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import app.account2.AccountManager

/**
 * Sign-in screen offering SMS, email and Google sign-in,
 * with a forgot-password link.
 */
class AuthFragment : Fragment() {

    lateinit var smsMethodButton: Button
    lateinit var emailMethodButton: Button
    lateinit var googleMethodButton: Button

    lateinit var smsSection: LinearLayout
    lateinit var emailSection: LinearLayout
    lateinit var googleSection: LinearLayout

    lateinit var countryCodeButton: Button
    lateinit var nicknameEdit: EditText
    lateinit var phoneEdit: EditText
    lateinit var emailEdit: EditText
    lateinit var submitButton: Button
    lateinit var forgotPasswordText: TextView
    lateinit var googleSignInButton: Button

    lateinit var loadingOverlay: LinearLayout
    lateinit var loadingMessage: TextView

    var selectedMethod: SignInMethod = SignInMethod.SMS
    var countryCode: String = "+33"

    // Google sign-in activity result launcher
    val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (!isAdded) return@registerForActivityResult
        AccountManager.handleGoogleSignInResult(
            result.data,
            onSuccess = {
                if (isAdded) {
                    hideLoading()
                    requireActivity().finish()
                }
            },
            onError = { error ->
                if (isAdded) {
                    hideLoading()
                    val errorMsg = friendlyError(error)
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        smsMethodButton = view.findViewById(R.id.smsMethodButton)
        emailMethodButton = view.findViewById(R.id.emailMethodButton)
        googleMethodButton = view.findViewById(R.id.googleMethodButton)
        smsSection = view.findViewById(R.id.smsSection)
        emailSection = view.findViewById(R.id.emailSection)
        googleSection = view.findViewById(R.id.googleSection)
        countryCodeButton = view.findViewById(R.id.countryCodeButton)
        nicknameEdit = view.findViewById(R.id.nicknameEdit)
        phoneEdit = view.findViewById(R.id.phoneEdit)
        emailEdit = view.findViewById(R.id.emailEdit)
        submitButton = view.findViewById(R.id.submitButton)
        forgotPasswordText = view.findViewById(R.id.forgotPasswordText)
        googleSignInButton = view.findViewById(R.id.googleSignInButton)
        loadingOverlay = view.findViewById(R.id.loadingOverlay)
        loadingMessage = view.findViewById(R.id.loadingMessage)

        val density = resources.displayMetrics.density
        val iconSize = (14 * density).toInt()
        val googleIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_google)?.mutate()?.apply {
            setTintList(null)
            setBounds(0, 0, iconSize, iconSize)
        }
        if (googleIcon != null) {
            googleMethodButton.setCompoundDrawablesRelative(googleIcon, null, null, null)
            googleMethodButton.compoundDrawablePadding = (4 * density).toInt()
        }

        smsMethodButton.setOnClickListener { selectMethod(SignInMethod.SMS) }
        emailMethodButton.setOnClickListener { selectMethod(SignInMethod.EMAIL) }
        googleMethodButton.setOnClickListener { selectMethod(SignInMethod.GOOGLE) }
        countryCodeButton.setOnClickListener { showCountryPicker() }
        submitButton.setOnClickListener { handleSignIn() }
        googleSignInButton.setOnClickListener { handleSignIn() }
        forgotPasswordText.setOnClickListener {
            val parent = parentFragmentManager.fragments
                .filterIsInstance<PreferencesFragment>()
                .firstOrNull { it.isAdded } ?: return@setOnClickListener
            ForgotPasswordFragment("", parent).show(parentFragmentManager, "forgot_password")
        }
    }

    private fun showCountryPicker() {
        val names = resources.getStringArray(R.array.country_names)
        val codes = resources.getStringArray(R.array.country_codes)
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.set_country))
            .setItems(names) { _, which -> countryCodeButton.text = "${codes[which]} ${names[which]}" }
            .show()
    }

    // Replaces rate-limit errors from the auth service with a readable message
    private fun friendlyError(message: String): String {
        if (message.contains("unusual activity", true) ||
            message.contains("TOO_MANY_REQUESTS", true) ||
            message.contains("blocked all requests", true)) {
            return getString(R.string.error_too_many_attempts)
        }
        return message
    }

    fun hideLoading() {
        if (!isAdded) return
        loadingOverlay.visibility = View.GONE
        submitButton.isEnabled = true
        googleSignInButton.isEnabled = true
    }

    fun showLoading(message: String) {
        loadingMessage.text = message
        loadingOverlay.visibility = View.VISIBLE
        submitButton.isEnabled = false
        googleSignInButton.isEnabled = false
    }

    fun selectMethod(method: SignInMethod) {
        selectedMethod = method
        val selectedBg = requireContext().getColor(R.color.support)
        val unselectedBg = requireContext().getColor(R.color.section_background)
        val selectedText = requireContext().getColor(R.color.white)
        val unselectedText = requireContext().getColor(R.color.dark_body_text)

        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, smsMethodButton, method == SignInMethod.SMS)
        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, emailMethodButton, method == SignInMethod.EMAIL)
        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, googleMethodButton, method == SignInMethod.GOOGLE)

        smsSection.visibility = if (method == SignInMethod.SMS) View.VISIBLE else View.GONE
        emailSection.visibility = if (method == SignInMethod.EMAIL) View.VISIBLE else View.GONE
        googleSection.visibility = if (method == SignInMethod.GOOGLE) View.VISIBLE else View.GONE
        submitButton.visibility = if (method == SignInMethod.GOOGLE) View.GONE else View.VISIBLE
    }

    companion object {
        fun styleMethodButton(selectedBg: Int, unselectedBg: Int, selectedText: Int, unselectedText: Int, button: Button, selected: Boolean) {
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(if (selected) selectedBg else unselectedBg)
            button.setTextColor(if (selected) selectedText else unselectedText)
        }
    }
}
