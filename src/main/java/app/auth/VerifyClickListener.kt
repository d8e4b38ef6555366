/*
 * Handles the three clicks of the verification screen, choosing its behaviour from the action
 * number fixed at construction. Verify checks the code length, disables the verify button and
 * passes errors to ResultCallback branch 2. Resend disables the resend label and restarts phone
 * verification, with branches 0 and 1 handling the result.
 */
package app.auth

import android.view.View
import android.widget.Toast
import app.account.HostFragment
import app.account2.AccountManager

/** Clics de l'écran de vérification : 0 = vérifier le code, 1 = renvoyer le code, autre = retour. */
class VerifyClickListener(private val fragment: VerifyCodeFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {

    0 -> {
        val code = fragment.editCode.text.toString().trim()
        // Only the trimmed length is checked: five characters are rejected, while seven characters
        // or non-digits go on to AccountManager.
        if (code.length < 6) {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.auth_code_too_short), Toast.LENGTH_SHORT).show()
            return
        }
        // On success btnVerify stays disabled; only the error path through ResultCallback
        // re-enables it.
        fragment.btnVerify.isEnabled = false
        AccountManager.verifyCodeAndSignIn(
            verificationId = fragment.verificationId,
            otpCode = code,
            onAuthSuccess = { isNew -> (fragment.parentFragment as? HostFragment)?.navigateToMainApp(isNewUser = isNew) },
            onError = ResultCallback(fragment, 2)
        )
    }
    1 -> {
        // The resend label is re-enabled by ResultCallback branch 1 on error, or later by the
        // countdown that branch 0 restarts.
        fragment.tvResend.isEnabled = false
        AccountManager.startPhoneVerification(
            phoneNumber = fragment.phone,
            activity = fragment.requireActivity(),
            onCodeSent = ResultCallback(fragment, 0),
            onError = ResultCallback(fragment, 1),
            onAutoVerified = { },
            linking = false
        )
    }
    else -> (fragment.parentFragment as? HostFragment)?.showStartScreen()
}
    }
}
