/*
 * Handles the steps of linking a phone number, with caseIndex choosing how the payload is read.
 * Case 1 receives a verification ID and opens a dialog for entering the code, passing the ID,
 * number and country code on to MultiActionClickListener. Cases 2 and above run after a successful
 * sign-in or update and call fragment.updatePhone. Case 0 writes the saved number into the label
 * and the cached profile. Every case except the first cast returns early if the fragment is
 * detached.
 */
package app.account

import android.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.firebase.auth.AuthResult

/**
 * Regroupe les callbacks liés aux actions téléphone.
 *
 * [caseIndex] :
 *   0 — résultat de l'enregistrement (Boolean)
 *   1 — code envoyé (String verificationId) → dialogue de saisie du code
 *   2 — succès (AuthResult) → mise à jour du téléphone
 *   autre — succès (Void?) → mise à jour du téléphone
 */
class PhoneUpdateCallback(
    private val fragment: ProfileFragment,
    private val countryCode: String,
    private val phoneNumber: String,
    private val displayPhone: String,
    private val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                val registered = p1 as Boolean
                if (!fragment.isAdded) return
                // A false result changes nothing and shows no message.
                if (registered) {
                    // Prefers "code number" when a country code exists, for example "+33" and
                    // "612345678" give "+33 612345678". With an empty code it uses displayPhone.
                    val resolvedDisplay = "$countryCode $phoneNumber".takeIf { countryCode.isNotEmpty() }
                        ?: displayPhone
                    fragment.tvPhone.text = resolvedDisplay
                    fragment.profile = fragment.profile?.copy(
                        phone = phoneNumber, countryCode = countryCode)
                    Toast.makeText(fragment.requireContext(),
                        fragment.getString(R.string.account_auth_phone_added),
                        Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                val verificationId = p1 as String
                if (!fragment.isAdded) return
                val dialogView   = LayoutInflater.from(fragment.requireContext())
                    .inflate(R.layout.dialog_phone_link_otp, null)
                val editTextCode = dialogView.findViewById<EditText>(R.id.editTextCode)
                editTextCode.hint        = fragment.getString(R.string.account_code_placeholder)
                // Numeric input brings up the number keypad for the verification code.
                editTextCode.inputType   = InputType.TYPE_CLASS_NUMBER
                val dialog = AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.account_phone_dialog_title))
                    .setMessage(fragment.getString(R.string.account_phone_dialog_message, countryCode))
                    .setView(dialogView)
                    .setPositiveButton(fragment.getString(R.string.account_phone_dialog_confirm), null)
                    .setNegativeButton(android.R.string.cancel, null).show()
                // After show(), the positive button's listener is replaced so a tap is handled by
                // MultiActionClickListener with the code field, verification ID and dialog, and
                // the dialog is not dismissed automatically.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.admin_orange))
                    isAllCaps = false
                    setOnClickListener(MultiActionClickListener(
                        editTextCode, fragment, verificationId, dialog,
                        displayPhone, phoneNumber, countryCode))
                }
                fragment.styleNegativeButton(dialog)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val authResult = p1 as AuthResult
                if (!fragment.isAdded) return
                // Both success types lead to the same update; the payload is only cast and is not
                // otherwise used.
                fragment.updatePhone(countryCode, phoneNumber, displayPhone)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val voidVal = p1 as Void?
                if (!fragment.isAdded) return
                fragment.updatePhone(countryCode, phoneNumber, displayPhone)
            }
        }
    }
}
