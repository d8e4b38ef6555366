/*
 * Receives the Uri chosen for a profile image and, only when it is non-null and the current user
 * has a uid, uploads it to Firebase Storage, with success and failure listeners that both act on
 * the owning ProfileFragment.
 */
package app.account

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.account2.AccountManager
import app.group.FunctionSuccessListener
import com.google.firebase.storage.FirebaseStorage

class AvatarUploadListener(private val owner: ProfileFragment) : ActivityResultCallback<Uri?> {

    override fun onActivityResult(uri: Uri?) {
        if (uri != null) {
            val user = AccountManager.currentUser
            if (user != null) {
                val uid = user.uid
                if (uid != null) {
                    // The path depends only on the uid, so each new upload overwrites that user's
                    // earlier avatar file.
                    val storageRef = FirebaseStorage.getInstance().reference.child("avatars/$uid.jpg")
                    val uploadTask = storageRef.putFile(uri)
                    uploadTask.addOnSuccessListener(FunctionSuccessListener(UploadSuccessHandler(storageRef, owner), 11))
                       .addOnFailureListener(ToastFailureListener(owner, 0))
                }
            }
        }
    }
}
