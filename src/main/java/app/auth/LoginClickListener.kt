/*
 * Handles taps on the AuthFragment sign-in screen and picks the action by kind: kinds 0 to 2
 * select a verification method, kind 3 submits with the selected method, kind 4 starts Google
 * sign-in, kind 5 opens a reset-password dialog, and any other kind opens a country-code picker.
 * Kind 3 checks its inputs and, on a problem, shows a toast and returns before any request. Once
 * the inputs pass, it shows the loading indicator and passes ProgressDismissAction and
 * ErrorCallback instances that hide it when invoked. The country code, input fields and loading
 * view all live on the fragment, so this listener keeps no state beyond its kind.
 */
package app.auth

import app.group.ResultHandler

import android.app.AlertDialog
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import app.account2.AccountManager
import app.account2.FailureListener
import app.account2.NicknameLookupCallback
import app.account2.PairFailureDispatcher
import app.account2.UpdateCallback
import app.group.FunctionSuccessListener

class LoginClickListener(
    private val fragment: AuthFragment,
    private val kind: Int
) : View.OnClickListener {

    /**
     * with(fragment) makes unqualified names such as countryCode and showLoading resolve on the
     * fragment, and each bare return leaves onClick.
     */
    override fun onClick(v: View) {
        with(fragment) {
            when (kind) {
                // Kinds 0 to 2 call selectMethod; kind 3 below reads selectedMethod to decide what
                // to submit.
                0 -> selectMethod(VerificationMethod.SMS)

                1 -> selectMethod(VerificationMethod.EMAIL)

                2 -> selectMethod(VerificationMethod.GOOGLE)

                /* ---------------- 登入按钮 ---------------- */

                3 -> when (selectedMethod) {

                    // An empty phone field stops with a short toast before any loading is shown.
                    VerificationMethod.SMS -> {

                        val phone = editPhone
                            .text.toString().trim()

                        if (phone.isEmpty()) {

                            Toast.makeText(
                                requireContext(),
                                getString(
                                    R.string.auth_phone_empty
                                ),
                                Toast.LENGTH_SHORT
                            ).show()

                            return
                        }

                        // One leading 0 is dropped before the country code is prefixed:
                        // countryCode "+44" and "07700900" give "+447700900", while "007" keeps
                        // one 0.
                        val purePhone =
                            countryCode + phone.removePrefix("0")

                        val loadingText =
                            getString(
                                R.string.auth_send_code
                            )

                        showLoading(
                            loadingText
                        )

                        // The full number goes to AccountManager together with a ResultHandler of
                        // kind 3 that holds it, ProgressDismissAction kind 1, which hides loading
                        // and toasts that the code was sent, and ErrorCallback kind 2, which hides
                        // loading and toasts the mapped error.
                        AccountManager.startPhoneVerification(
                            purePhone,
                            requireActivity(),
                            ResultHandler(
                                3,
                                this,
                                purePhone
                            ),
                            ProgressDismissAction(
                                this,
                                1
                            ),
                            ErrorCallback(
                                this,
                                2
                            ),
                            false,
                        )
                    }

                    VerificationMethod.EMAIL -> {

                        val email = editEmail
                            .text.toString().trim()

                        // Only the e-mail is trimmed; the password is used exactly as typed.
                        val password =
                            editPassword
                                .text.toString()

                        // Either field being empty gives the same shared message.
                        if (
                            email.isEmpty() ||
                            password.isEmpty()
                        ) {

                            Toast.makeText(
                                requireContext(),
                                getString(
                                    R.string.error_empty_fields
                                ),
                                Toast.LENGTH_SHORT
                            ).show()

                            return
                        }

                        // The format check follows the empty check, so each case gets its own
                        // message and neither shows loading.
                        if (
                            !Patterns.EMAIL_ADDRESS
                                .matcher(email)
                                .matches()
                        ) {

                            Toast.makeText(
                                requireContext(),
                                getString(
                                    R.string.auth_error_invalid_email
                                ),
                                Toast.LENGTH_SHORT
                            ).show()

                            return
                        }

                        showLoading(
                            getString(
                                R.string.auth_logging_in
                            )
                        )

                        // Success is wired through UpdateCallback to ProgressDismissAction kind 0,
                        // which hides loading and toasts signed-in; failure is wired through
                        // FailureListener to ErrorCallback kind 1, which hides loading and toasts
                        // the mapped error.
                        AccountManager.auth
                            .signInWithEmailAndPassword(
                                email,
                                password
                            )
                            .addOnSuccessListener(
                                FunctionSuccessListener(
                                    UpdateCallback(
                                        ProgressDismissAction(
                                            this,
                                            0
                                        ),
                                        2
                                    ),
                                    25
                                )
                            )
                            .addOnFailureListener(
                                FailureListener(
                                    ErrorCallback(
                                        this,
                                        1
                                    ),
                                    8
                                )
                            )
                    }

                    else -> {}
                }

                /* ---------------- Google 登入 ---------------- */

                4 -> {

                    // Loading stays shown here: ErrorCallback kind 3 hides it only when given a
                    // null intent, and otherwise launches signInLauncher with the intent.
                    showLoading(
                        getString(
                            R.string.auth_select_google_account
                        )
                    )

                    AccountManager.initGoogleSignIn(
                        requireContext(),
                        ErrorCallback(this, 3)
                    )
                }

                // Kind 5 asks for an address in a dialog and sends the reset only on confirm.
                5 -> {

                    // Inflated with no parent, since setView below attaches it to the dialog.
                    val dialogView =
                        LayoutInflater.from(
                            requireContext()
                        ).inflate(
                            R.layout.dialog_reset_password,
                            null
                        )

                    val emailInput =
                        dialogView
                            .findViewById<EditText>(
                                R.id.editEmail
                            )

                    emailInput.hint =
                        getString(
                            R.string.account_enter_email
                        )

                    emailInput.inputType =
                        InputType
                            .TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                    AlertDialog.Builder(
                        requireContext()
                    )
                        .setTitle(
                            R.string.auth_reset_password
                        )
                        .setMessage(
                            R.string.auth_enter_email_reset_hint
                        )
                        .setView(
                            dialogView
                        )
                        .setPositiveButton(
                            R.string.confirm
                        ) { _, _ ->

                            val inputEmail =
                                emailInput
                                    .text.toString().trim()

                            // Confirming with a blank field just closes the dialog, and no request
                            // is sent.
                            if (
                                inputEmail.isNotEmpty()
                            ) {
                                // This uses the same reset wiring as DialogClickListener kind 0:
                                // both outcomes go through wrappers around one ErrorToastCallback,
                                // cast to (Any?, Any?) -> Unit.
                                val errorAction =
                                    ErrorToastCallback(this)

                                val successAction =
                                    FunctionSuccessListener(
                                        NicknameLookupCallback(
                                            errorAction as (Any?, Any?) -> Unit,
                                            1
                                        ),
                                        28
                                    )

                                AccountManager.auth
                                    .sendPasswordResetEmail(
                                        inputEmail
                                    )
                                    .addOnSuccessListener(
                                        successAction
                                    )
                                    .addOnFailureListener(
                                        PairFailureDispatcher(
                                            errorAction as (Any?, Any?) -> Unit,
                                            1
                                        )
                                    )
                            }
                        }
                        .setNegativeButton(
                            R.string.cancel,
                            null
                        )
                        .show()
                }

                /* ---------------- 国家号码 ---------------- */

                else -> {

                    // names and codes are separate arrays matched by index, so they need the same
                    // order and length; tapping row which stores codes[which].
                    val names =
                        resources.getStringArray(
                            R.array.country_names
                        )

                    val codes =
                        resources.getStringArray(
                            R.array.country_phone_codes
                        )

                    // Tapping an item runs the lambda and dismisses the dialog; there is no cancel
                    // button, so only back or an outside tap closes it without a choice.
                    AlertDialog.Builder(
                        requireContext()
                    )
                        .setTitle(
                            R.string.auth_select_country
                        )
                        .setItems(
                            names
                        ) { _, which ->

                            countryCode =
                                codes[
                                        which,
                                ]

                            // The button shows the chosen code itself, not the country name.
                            btnCountryCode
                                .text =
                                countryCode
                        }
                        .show()
                }
            }
        }
    }
}
