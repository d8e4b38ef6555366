/*
 * Takes the Boolean result of an avatar update. Only when it is true and the fragment is still
 * attached does it load the picked image URI into the profile avatar view as a circle, through
 * Coil's shared image loader, and then show a success toast.
 */
package app.account

import android.net.Uri
import android.widget.Toast
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

internal class AvatarLoadCallback(
  private val fragment: ProfileFragment,
  private val obj: Uri,
) : (Any?) -> Unit {
  override fun invoke(obj: Any?) {
    obj as Boolean

    if (fragment.isAdded && obj) {
      with(Coil.imageLoader(fragment.profileAvatar.context)) {
        enqueue(
              ImageRequest.Builder(fragment.profileAvatar.context)
          .data(this@AvatarLoadCallback.obj)
          .target(fragment.profileAvatar)
          .transformations(CircleCropTransformation())
          .build()
        )
      }

      Toast.makeText(
          fragment.requireContext(),
          fragment.getString(R.string.change_sns_success),
          Toast.LENGTH_SHORT
      ).show()
    }
  }
}
