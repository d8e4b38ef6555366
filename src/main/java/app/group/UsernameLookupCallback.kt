/*
 * Shows a user lookup result in textView and stores the matched uid in foundUid, a Ref shared with
 * the caller, which can read it later. Nothing changes once the fragment is detached.
 */
package app.group

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref

class UsernameLookupCallback(
    private val fragment: GroupDialogFragment,
    private val foundUid: Ref.ObjectRef<String?>,
    private val textView: TextView,
    private val context: Context,
    private val ownUid: String?,
    private val button: Button
) : (String?, String?) -> Unit {
    override fun invoke(uid: String?, nickname: String?) {
        if (!fragment.isAdded) return
        textView.visibility = View.VISIBLE
        // Checked first: a match on the caller's own uid clears foundUid and shows the self
        // message in danger colour.
        if (uid == ownUid) {
            textView.text = fragment.getString(R.string.user_lookup_self)
            textView.setTextColor(ContextCompat.getColor(context, R.color.danger))
            foundUid.element = null
        } else if (uid == null) {
            foundUid.element = null
            textView.text = fragment.getString(R.string.user_lookup_not_found)
            textView.setTextColor(ContextCompat.getColor(context, R.color.danger))
            button.isEnabled = false
            button.alpha = 0.4f
        } else {
            foundUid.element = uid
            // A match stores the uid, enables the button and shows the nickname, or the uid when
            // the nickname is null.
            textView.text = fragment.getString(R.string.common_53, nickname ?: uid)
            textView.setTextColor(ContextCompat.getColor(context, R.color.primary))
            button.isEnabled = true
            button.alpha = 1.0f
        }
    }
}
