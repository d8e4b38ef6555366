package app.account

import android.net.Uri
import app.account2.AccountManager
import m2.l_2

class ImagePickedHandler (
  private val fragment: AccountFragment,
) : l_2 {
  override fun invoke(obj: Any?) {
    val obj = obj as Uri
    AccountManager.updateAvatar(-1, obj.toString(), AvatarLoadCallback(fragment, obj))
    return Unit
  }
}
