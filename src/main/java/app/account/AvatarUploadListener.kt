package app.account

import android.net.Uri
import app.account2.AccountManager
import app.group.FunctionSuccessListener
import com.google.firebase.storage.FirebaseStorage

class AvatarUploadListener(private val owner: AccountFragment) : t0.j_2, b.b_2 {

    override fun a(uri: Any?) {
        val fragment = owner
        val imageUri = uri as Uri?
        if (imageUri != null) {
            val user = AccountManager.currentUser
            if (user != null) {
                val uid = user.uid
                if (uid != null) {
                    val storageRef = FirebaseStorage.getInstance().reference.child("avatars/$uid.jpg")
                    val uploadTask = storageRef.putFile(imageUri)
                    uploadTask.addOnSuccessListener(FunctionSuccessListener(AvatarSaveHandler(storageRef, fragment), 11))
                       .addOnFailureListener(AvatarUploadErrorListener(fragment, 0))
                }
            }
        }
    }
}
