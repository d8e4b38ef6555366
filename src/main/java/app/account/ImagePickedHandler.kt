package app.account

import android.net.Uri
import app.account2.AccountManager

class ImagePickedHandler (
  private val fragment: ProfileFragment,
) : (Any?) -> Unit {
  override fun invoke(obj: Any?) {
    val obj = obj as Uri
    AccountManager.updateAvatar(-1, obj.toString(), AvatarLoadCallback(fragment, obj))
  }
}
