/*
 * Receives a user lookup result as a found uid and a nickname. It updates a status text, a shared
 * selected-id holder and a confirm button to match. There are three outcomes: the caller's own
 * uid, no match, or another user.
 */
package app.account

import android.view.View
import android.widget.Button
import android.widget.TextView
import kotlin.jvm.internal.Ref
import androidx.core.content.ContextCompat

internal class UsernameAvailabilityCheck(
  private val fragment: ProfileFragment,
  private val ownUid: Any?,
  private val textView: TextView,
  private val selectedId: Ref.ObjectRef<String?>,
  private val button: Button
) : (Any?, Any?) -> Unit {
  override fun invoke(foundUid: Any?, nickname: Any?) {
    if (!fragment.isAdded) {
      return
    }
    // This test runs first. Finding yourself shows an error and clears the selection, but leaves
    // the button as it was. If ownUid is null, a null lookup result also lands here instead of the
    // not-found branch.
    if (foundUid as? String == ownUid) {
      textView.text = fragment.getString(R.string.user_lookup_self)
      textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.danger))
      textView.visibility = View.VISIBLE
      selectedId.element = null
    }
    else {
      // The Ref is shared with the caller, so the caller sees this uid, or null when nothing
      // matched.
      selectedId.element = foundUid as? String
      if (foundUid as? String == null) {
        textView.text = fragment.getString(R.string.user_lookup_not_found)
        textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.danger))
        textView.visibility = View.VISIBLE
        button.isEnabled = false
        button.alpha = 0.4f
      }
      else {
        // Shows the nickname when it is a String, otherwise the uid itself.
        textView.text = fragment.getString(R.string.common_53, nickname as? String ?: foundUid)
        textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.primary))
        textView.visibility = View.VISIBLE
        button.isEnabled = true
        button.alpha = 1.0f
      }
    }
  }
}
