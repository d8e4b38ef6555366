package app.auth

import android.widget.Toast

/**
 * Retours du renvoi et de la vérification : 0 = nouveau code envoyé, 1 = erreur de renvoi, autre = erreur de vérification.
 */

class ResultCallback(private val fragment: VerifyCodeFragment, private val branch: Int) : (String) -> Unit {
    override fun invoke(value: String) {
        when (branch) {

    0 -> if (fragment.isAdded) { fragment.verificationId = value; Toast.makeText(fragment.requireContext(), fragment.getString(R.string.auth_resend_code), Toast.LENGTH_SHORT).show(); fragment.startResendCountdown() }
    1 -> if (fragment.isAdded) { fragment.tvResend.isEnabled = true; Toast.makeText(fragment.requireContext(), value, Toast.LENGTH_LONG).show() }
    else -> if (fragment.isAdded) { fragment.btnVerify.isEnabled = true; Toast.makeText(fragment.requireContext(), value, Toast.LENGTH_LONG).show() }
}
    }
}
