/*
 * Handles the end of a nickname or email step. Kind 0 takes a Boolean and, on success while
 * attached, writes the new nickname to both text views, copies it into the cached profile and
 * shows a toast. Any other kind takes a Void result and starts changeEmail with the stored string.
 */
package app.account

import android.widget.Toast

internal class NicknameUpdateCallback(
  private val fragment: ProfileFragment,
  private val obj: String,
  private val kind: Int
) : (Any?) -> Unit {
  override fun invoke(obj: Any?) {
    when (kind) {
      0 -> {
        obj as Boolean

        if (fragment.isAdded && obj) {
          fragment.tvNickname.text = this.obj
          fragment.profileNicknameDisplay.text = this.obj
          // copy keeps every other profile field; a null profile stays null.
          fragment.profile = fragment.profile?.copy(nickname = this.obj)
          Toast.makeText(
              fragment.requireContext(),
                  fragment.getString(R.string.change_sns_success),
              Toast.LENGTH_SHORT
          ).show()
        }
      }

      else -> {
        obj as Void?

        if (fragment.isAdded) {
          fragment.changeEmail(this.obj)
        }
      }
    }
  }
}
