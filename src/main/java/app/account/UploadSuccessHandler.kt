/*
 * Once an upload succeeds, ignores its result and requests the download URL, which
 * ImagePickedHandler then saves as the avatar.
 */
package app.account

import app.group.FunctionSuccessListener
import com.google.firebase.storage.StorageReference

class UploadSuccessHandler(
  private val storageRef: StorageReference,
  private val fragment: ProfileFragment,
) : (Any?) -> Unit {
  override fun invoke(obj: Any?) {
    storageRef.getDownloadUrl()
            .addOnSuccessListener(FunctionSuccessListener(ImagePickedHandler(fragment), 16))
  }
}
