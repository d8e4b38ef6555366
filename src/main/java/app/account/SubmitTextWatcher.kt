/*
 * On every edit of the field it watches, asks MasterGroupsFragment.updateSubmitState to
 * re-evaluate the submit button from both inputs and the owning fragment; the before and during
 * callbacks do nothing.
 */
package app.account

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

class SubmitTextWatcher(
    private val etName: EditText,
    private val etPass: EditText,
    private val btnSubmit: Button,
    private val owner: MasterGroupsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        MasterGroupsFragment.updateSubmitState(etName, etPass, btnSubmit, owner)
    }
}
