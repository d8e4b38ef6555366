/*
 * Counts down the resend delay in one-second ticks, writing the whole seconds left into the
 * fragment's resend label, then re-enables the label; both callbacks do nothing once the fragment
 * is detached.
 */
package app.auth

import android.os.CountDownTimer

class ResendTimer(private val fragment: VerifyCodeFragment, durationMs: Long) : CountDownTimer(durationMs, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        if (!fragment.isAdded) return
        val sec = millisUntilFinished / 1000
        fragment.tvResend.text = fragment.getString(R.string.auth_resend_in, sec)
    }
    override fun onFinish() {
        if (!fragment.isAdded) return
        fragment.tvResend.isEnabled = true
        fragment.tvResend.text = fragment.getString(R.string.auth_resend_now)
    }
}
