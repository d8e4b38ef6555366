/*
 * Casts the picked result to a Uri and passes it to AccountManager.updateAvatar, with a callback
 * that shows the image on success.
 */
package app.account

import android.net.Uri
import app.account2.AccountManager

class ImagePickedHandler (
  private val fragment: ProfileFragment,
) : (Any?) -> Unit {
  override fun invoke(result: Any?) {
    val uri = result as Uri
    AccountManager.updateAvatar(-1, uri.toString(), AvatarLoadCallback(fragment, uri))
  }
}
