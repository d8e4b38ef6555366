/*
 * A single callback with three behaviours chosen by kind, where obj and obj2 mean different things
 * in each. Kind 0 receives a string and opens a numeric code-entry dialog whose message names obj,
 * then attaches a DialogActionListener to its positive button. Kind 1 shows a toast naming obj and
 * dismisses the AlertDialog held in obj2. Any other kind takes a Boolean check result. On true it
 * dismisses the dialog in obj and runs the action in obj2; on false it shows an error toast.
 */
package app.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import app.group.DialogActionListener
import androidx.core.content.ContextCompat

internal class VerificationDialogAction(
    private val fragment: ProfileFragment,
    private val obj: Any,
    private val obj2: Any?,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                val str = obj as String
                if (!fragment.isAdded) {
                    return
                }
                val inflate = LayoutInflater.from(fragment.requireContext())
                    .inflate(R.layout.dialog_verification_code_input, null)

                // 숫자 코드 입력란
                val etCode = inflate.findViewById<EditText>(R.id.etCode)
                etCode.hint = fragment.getString(R.string.common_86)
                // Numeric input type brings up a number keypad for the code.
                etCode.inputType = InputType.TYPE_CLASS_NUMBER

                // 확인 버튼 리스너는 표시 후 따로 설정
                val alert = AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.label_ssi_55))
                    .setMessage(fragment.getString(R.string.account_message_1, this.obj as String))
                    .setView(inflate)
                    .setPositiveButton(fragment.getString(R.string.account_button_1), null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()

                // getButton returns a button only after show(), so the lookup follows it. Setting
                // the click listener directly replaces the dialog's built-in handler, so a tap no
                // longer closes the dialog by itself. The ?. skips this setup if no button is
                // returned.
                val button = alert.getButton(DialogInterface.BUTTON_POSITIVE)
                button?.apply {
                    setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.primary))
                    isAllCaps = false
                    // 확인 버튼 클릭 시 검증 로직 실행
                    setOnClickListener(
                        DialogActionListener(
                            etCode,
                            fragment,
                            str,
                            alert,
                            obj2 as String
                        )
                    )
                }
                // Styles the cancel button to match, after the dialog is already showing.
                fragment.styleNegativeButton(alert)
            }

            1 -> {
                // The Void result carries nothing; only the stored string and dialog are used.
                obj as Void?
                if (!fragment.isAdded) {
                    return
                }
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.common_43, this.obj as String),
                    Toast.LENGTH_LONG
                ).show()
                (obj2 as AlertDialog).dismiss()
            }

            else -> {
                obj as Boolean
                if (!fragment.isAdded) {
                    return
                }
                // True closes the dialog held in this.obj and runs the follow-up in obj2. False
                // keeps the dialog open so the code can be entered again.
                if (obj) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.common_21),
                        Toast.LENGTH_SHORT
                    ).show()
                    (this.obj as AlertDialog).dismiss()
                    (obj2 as () -> Unit).invoke()
                } else {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.common_1000),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
