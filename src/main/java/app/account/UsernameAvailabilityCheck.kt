package app.account

import android.widget.Button
import android.widget.TextView
import kotlin.jvm.internal.Ref
import androidx.core.content.ContextCompat

internal class UsernameAvailabilityCheck(
  private val fragment: ProfileFragment,
  private val obj: Any?,
  private val textView: TextView,
  private val selectedId: Ref.ObjectRef<String?>,
  private val button: Button
) : (Any?, Any?) -> Unit {
  override fun invoke(obj: Any?, obj2: Any?) {
    obj as? String
    obj2 as? String
    if (!fragment.isAdded) {
      return Unit
    }
    if (obj as? String == this.obj) {
      textView.text = fragment.getString(R.string.user_lookup_self)
      textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.danger))
      textView.visibility = 0
      selectedId.element = null
    }
    else {
      selectedId.element = obj as? String
      if (obj as? String == null) {
        textView.text = fragment.getString(R.string.user_lookup_not_found)
        textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.danger))
        textView.visibility = 0
        button.isEnabled = false
        button.alpha = 0.4f
      }
      else {
        textView.text = fragment.getString(R.string.common_53, obj2 as? String ?: (obj as? String))
        textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.primary))
        textView.visibility = 0
        button.isEnabled = true
        button.alpha = 1.0f
      }
    }
    return Unit
  }
}
