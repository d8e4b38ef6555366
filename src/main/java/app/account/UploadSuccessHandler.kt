package app.account

import app.group.FunctionSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import m2.l_2

class UploadSuccessHandler(
  private val storageRef: StorageReference,
  private val fragment: AccountFragment,
) : l_2 {
  override fun invoke(obj: Any?) {
    obj as? UploadTask.TaskSnapshot
    storageRef.getDownloadUrl()
            .addOnSuccessListener(FunctionSuccessListener(ImagePickedHandler(fragment), 16))
    return Unit
  }
}
