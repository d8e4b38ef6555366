/*
 * Shows the code-entry screen for a phone number, reading the verification id and phone from its
 * arguments in onCreate, before any view exists. onViewCreated puts the phone into the subtitle,
 * attaches VerifyClickListener with actions 0, 1 and 2, and starts the first 60-second resend
 * countdown. The public fields are read or written by VerifyClickListener, ResultCallback and
 * ResendTimer.
 */
package app.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment

class VerifyCodeFragment : Fragment() {

    private lateinit var tvSubtitle: TextView
    lateinit var editCode: EditText
    lateinit var btnVerify: Button
    lateinit var tvResend: TextView
    private lateinit var tvBack: TextView

    var verificationId: String = ""
    var phone: String = ""
    private var isNew: Boolean = true
    private var resendTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments is null, both strings become empty.
        verificationId = arguments?.getString("verificationId") ?: ""
        phone = arguments?.getString("phone") ?: ""
        isNew = arguments?.getBoolean("isNew") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_verify_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        editCode = view.findViewById(R.id.editCode)
        btnVerify = view.findViewById(R.id.btnVerify)
        tvResend = view.findViewById(R.id.tvResend)
        tvBack = view.findViewById(R.id.tvBack)

        tvSubtitle.text = getString(R.string.auth_code_description, phone)

        btnVerify.setOnClickListener(VerifyClickListener(this, 0))
        tvResend.setOnClickListener(VerifyClickListener(this, 1))
        tvBack.setOnClickListener(VerifyClickListener(this, 2))

        startResendCountdown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops ticks from writing to the label of a destroyed view.
        resendTimer?.cancel()
    }

    fun startResendCountdown() {
        tvResend.isEnabled = false
        // Any running timer is cancelled before a new one is created, so a second call, such as
        // after a successful resend, never leaves two timers updating the label.
        resendTimer?.cancel()
        resendTimer = ResendTimer(this, 60_000L).also { it.start() }
    }

    companion object
}
