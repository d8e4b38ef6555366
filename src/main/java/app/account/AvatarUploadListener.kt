package app.account

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.account2.AccountManager
import app.group.FunctionSuccessListener
import com.google.firebase.storage.FirebaseStorage

class AvatarUploadListener(private val owner: ProfileFragment) : ActivityResultCallback<Uri?> {

    override fun onActivityResult(uri: Uri?) {
        val fragment = owner
        val imageUri = uri as Uri?
        if (imageUri != null) {
            val user = AccountManager.currentUser
            if (user != null) {
                val uid = user.uid
                if (uid != null) {
                    val storageRef = FirebaseStorage.getInstance().reference.child("avatars/$uid.jpg")
                    val uploadTask = storageRef.putFile(imageUri)
                    uploadTask.addOnSuccessListener(FunctionSuccessListener(UploadSuccessHandler(storageRef, fragment), 11))
                       .addOnFailureListener(ToastFailureListener(fragment, 0))
                }
            }
        }
    }
}
