/*
 * Builds the sign-in screen, binds its views and lets the user switch between SMS, email and
 * Google sections. Clicks go to LoginClickListener instances, each given this fragment and an
 * integer code. The fragment exposes public state to them: selectedMethod, countryCode, the input
 * fields and the loading controls. Google sign-in results come back through an activity-result
 * launcher registered when the fragment is constructed, and any error is passed through
 * friendlyError before it is toasted. showLoading and hideLoading disable and re-enable the two
 * sign-in buttons together with the overlay.
 */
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

    lateinit var btnCountryCode: Button
    lateinit var nicknameEdit: EditText
    lateinit var editPhone: EditText
    lateinit var editEmail: EditText
    lateinit var editPassword: EditText
    lateinit var submitButton: Button
    lateinit var forgotPasswordText: TextView
    lateinit var googleSignInButton: Button

    lateinit var loadingOverlay: LinearLayout
    lateinit var loadingMessage: TextView

    /**
     * SMS is the default method, and countryCode starts as "+33", which is shown on the country
     * button once the view is created.
     */
    var selectedMethod: VerificationMethod = VerificationMethod.SMS
    var countryCode: String = "+33"

    // Google sign-in activity result launcher
    val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (!isAdded) return@registerForActivityResult
        // The result can arrive after the fragment is detached, so each callback checks isAdded
        // before touching views or the context. On success only the overlay is hidden here.
        AccountManager.handleGoogleSignInResult(
            result.data,
            onSuccess = {
                if (isAdded) {
                    hideLoading()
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
        return inflater.inflate(R.layout.fragment_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lateinit view is assigned here. Any method that touches these properties throws if
        // it is called before this point, because they are still uninitialized.
        smsMethodButton = view.findViewById(R.id.smsMethodButton)
        emailMethodButton = view.findViewById(R.id.emailMethodButton)
        googleMethodButton = view.findViewById(R.id.googleMethodButton)
        smsSection = view.findViewById(R.id.smsSection)
        emailSection = view.findViewById(R.id.emailSection)
        googleSection = view.findViewById(R.id.googleSection)
        btnCountryCode = view.findViewById(R.id.countryCodeButton)
        // At first the button shows only the code, whereas choosing in showCountryPicker shows the
        // code followed by the country name.
        btnCountryCode.text = countryCode
        nicknameEdit = view.findViewById(R.id.nicknameEdit)
        editPhone = view.findViewById(R.id.phoneEdit)
        editEmail = view.findViewById(R.id.emailEdit)
        editPassword = view.findViewById(R.id.passwordEdit)
        submitButton = view.findViewById(R.id.submitButton)
        forgotPasswordText = view.findViewById(R.id.forgotPasswordText)
        googleSignInButton = view.findViewById(R.id.googleSignInButton)
        loadingOverlay = view.findViewById(R.id.loadingOverlay)
        loadingMessage = view.findViewById(R.id.loadingMessage)

        // Sizes are given in dp and scaled to pixels: at density 2.0 the icon is 28 px square and
        // the padding is 8 px.
        val density = resources.displayMetrics.density
        val iconSize = (14 * density).toInt()
        // mutate() gives this drawable its own state, so clearing the tint does not change other
        // users of the same resource. setTintList(null) keeps the icon's own colours. Explicit
        // bounds are needed because setCompoundDrawablesRelative, unlike its WithIntrinsicBounds
        // variant, uses the drawable's bounds as set.
        val googleIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_google)?.mutate()?.apply {
            setTintList(null)
            setBounds(0, 0, iconSize, iconSize)
        }
        // If the drawable cannot be loaded, the button keeps only its text and default padding.
        if (googleIcon != null) {
            googleMethodButton.setCompoundDrawablesRelative(googleIcon, null, null, null)
            googleMethodButton.compoundDrawablePadding = (4 * density).toInt()
        }

        // Each control gets its own listener with a distinct code from 0 to 6, and
        // LoginClickListener decides what each code does.
        smsMethodButton.setOnClickListener(LoginClickListener(this, 0))
        emailMethodButton.setOnClickListener(LoginClickListener(this, 1))
        googleMethodButton.setOnClickListener(LoginClickListener(this, 2))
        btnCountryCode.setOnClickListener(LoginClickListener(this, 6))
        submitButton.setOnClickListener(LoginClickListener(this, 3))
        googleSignInButton.setOnClickListener(LoginClickListener(this, 4))
        forgotPasswordText.setOnClickListener(LoginClickListener(this, 5))
    }

    /**
     * Both string arrays are read with the same index. Choosing entry i stores codes[i] as
     * countryCode and sets the button text to codes[i], a space, then names[i].
     */
    private fun showCountryPicker() {
        val names = resources.getStringArray(R.array.country_names)
        val codes = resources.getStringArray(R.array.country_codes)
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.set_country))
            .setItems(names) { _, which -> countryCode = codes[which]; btnCountryCode.text = "${codes[which]} ${names[which]}" }
            .show()
    }

    // Replaces rate-limit errors from the auth service with a readable message
    private fun friendlyError(message: String): String {
        // Matching is a case-insensitive substring search, so these phrases also match inside
        // longer messages. Any message without them is returned unchanged.
        if (message.contains("unusual activity", true) ||
            message.contains("TOO_MANY_REQUESTS", true) ||
            message.contains("blocked all requests", true)) {
            return getString(R.string.error_too_many_attempts)
        }
        return message
    }

    /**
     * Public wrapper that lets code outside the fragment use the private friendlyError mapping.
     */
    fun mapErrorMessage(err: String) = friendlyError(err)

    fun hideLoading() {
        // Returns early when the fragment is not added. Otherwise the overlay, submit button and
        // Google button are restored together.
        if (!isAdded) return
        loadingOverlay.visibility = View.GONE
        submitButton.isEnabled = true
        googleSignInButton.isEnabled = true
    }

    /**
     * Unlike hideLoading, this has no isAdded check, so it must only be called while the view
     * exists.
     */
    fun showLoading(message: String) {
        loadingMessage.text = message
        loadingOverlay.visibility = View.VISIBLE
        submitButton.isEnabled = false
        googleSignInButton.isEnabled = false
    }

    /**
     * Exactly one of the three buttons gets the selected colours, and only its section is shown.
     * The submit button is hidden only when Google is chosen.
     */
    fun selectMethod(method: VerificationMethod) {
        selectedMethod = method
        // Colours are resolved on every call through requireContext(), which throws if the
        // fragment is not attached.
        val selectedBg = requireContext().getColor(R.color.support)
        val unselectedBg = requireContext().getColor(R.color.section_background)
        val selectedText = requireContext().getColor(R.color.white)
        val unselectedText = requireContext().getColor(R.color.dark_body_text)

        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, smsMethodButton, method == VerificationMethod.SMS)
        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, emailMethodButton, method == VerificationMethod.EMAIL)
        styleMethodButton(selectedBg, unselectedBg, selectedText, unselectedText, googleMethodButton, method == VerificationMethod.GOOGLE)

        smsSection.visibility = if (method == VerificationMethod.SMS) View.VISIBLE else View.GONE
        emailSection.visibility = if (method == VerificationMethod.EMAIL) View.VISIBLE else View.GONE
        googleSection.visibility = if (method == VerificationMethod.GOOGLE) View.VISIBLE else View.GONE
        submitButton.visibility = if (method == VerificationMethod.GOOGLE) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Lives in the companion because it uses no fragment state. ColorStateList.valueOf applies
         * one colour to every state, so pressed and disabled buttons share the same background.
         */
        fun styleMethodButton(selectedBg: Int, unselectedBg: Int, selectedText: Int, unselectedText: Int, button: Button, selected: Boolean) {
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(if (selected) selectedBg else unselectedBg)
            button.setTextColor(if (selected) selectedText else unselectedText)
        }
    }
}
