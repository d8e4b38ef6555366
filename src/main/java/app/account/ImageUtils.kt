package app.account

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import app.account2.AccountManager
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream

/** Avatar personnalisé : choix dans la galerie, recadrage carré, envoi vers le stockage. */
object ImageUtils {
    private const val AVATAR_SIZE = 512

    /** Ouvre la galerie (images) avec le rapport de recadrage demandé. */
    fun openGallery(launcher: ActivityResultLauncher<Intent>, aspect: Pair<Int, Int>) {
        AccountManager.imagePickerPending = true
        launcher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra("crop", "true").putExtra("aspectX", aspect.first).putExtra("aspectY", aspect.second))
    }

    /** Image recadrée au carré (centre) et réduite à 512 px au plus ; null si illisible. */
    fun resizeForAvatar(context: Context, uri: Uri): Bitmap? {
        val source = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val side = minOf(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        val size = minOf(side, AVATAR_SIZE)
        return Bitmap.createScaledBitmap(square, size, size, true)
    }

    /** Envoie l'avatar (JPEG) dans avatars/{uid}.jpg, puis donne son URL de téléchargement. */
    fun uploadAvatar(bitmap: Bitmap, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val uid = AccountManager.getCurrentUser()?.uid ?: return onError("Non connecté")
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val ref = FirebaseStorage.getInstance().reference.child("avatars/$uid.jpg")
        ref.putBytes(bytes)
            .addOnSuccessListener {
                ref.downloadUrl
                    .addOnSuccessListener { uri -> onSuccess(uri.toString()) }
                    .addOnFailureListener { e -> onError(e.localizedMessage ?: "Erreur") }
            }
            .addOnFailureListener { e -> onError(e.localizedMessage ?: "Erreur") }
    }
}
