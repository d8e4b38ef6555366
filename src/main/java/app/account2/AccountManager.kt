package app.account2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.group.FunctionSuccessListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.TimeUnit

// Singleton: AccountManager
object AccountManager {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    var pendingNickname: String = ""

    var userRole: String = "free"

    var googleSignInClient: GoogleSignInClient? = null


    fun getCurrentUser(): FirebaseUser? {
        return auth.currentUser
    }

    fun isSignedIn(): Boolean {
        return auth.currentUser != null
    }

    fun isPro(): Boolean {
        if (userRole != "pro") {
            return isTeamOrAdmin()
        }
        return true
    }

    fun isTeamOrAdmin(): Boolean {
        return if (userRole != "team") userRole == "admin" else true
    }

    fun createUserProfile(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val user = auth.currentUser
        if (user == null) {
            onError("Utilisateur introuvable")
        } else {
            var avatarUrl = ""
            val photoUrl = user.photoUrl
            var avatarIndex = 0
            if (photoUrl != null) {
                val photoUrlString = photoUrl.toString()
                if (photoUrlString.isNotEmpty()) {
                    avatarIndex = -1
                    avatarUrl = photoUrlString
                }
            }
            var nickname = pendingNickname
            if (nickname.isEmpty()) {
                val displayName = user.displayName
                nickname = if (displayName != null) {
                    displayName
                } else {
                    val email = user.email
                    email?.substringBefore("@") ?: "Utilisateur"
                }
            }
            pendingNickname = ""
            val updates = UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
            user.updateProfile(updates)

            val map = hashMapOf(
                "uid" to user.uid,
                "nickname" to nickname,
                "avatarIndex" to avatarIndex,
                "avatarUrl" to avatarUrl,
                "email" to (user.email ?: ""),
                "phone" to (user.phoneNumber ?: ""),
                "phoneCountry" to "",
                "createdAt" to System.currentTimeMillis(),
                "groups" to emptyList<String>(),
                "role" to "free"
            )

            firestore.collection("users").document(user.uid).set(map)
                .addOnSuccessListener(TaskSuccessListener(ClosureBlockAction(onSuccess, 0), 3)).addOnFailureListener(TaskFailureListener(onError, 14))
        }
    }

    /** Cherche dans « users » le document dont l'ID est la requête nettoyée */
    fun findGroupByPin(query: String, callback: (groupName: String?, groupId: String?) -> Unit) {
        val cleanPin = query.trim()
        if (cleanPin.isEmpty()) {
            callback(null, null)
        } else {
            firestore.collection("users").document(cleanPin).get()
                .addOnSuccessListener(FunctionSuccessListener(GroupLookupListener(callback, cleanPin, 1), 29))
                .addOnFailureListener(HostFragment(callback, 2))
        }
    }

    // ── Sign-in Google ────────────────────────────────────────────────────────
    fun initGoogleSignIn(context: Context, onReady: (GoogleSignInClient?) -> Unit) {
        val resId = context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
        if (resId == 0) {
            onReady(null)
        } else {
            val webClientId = context.getString(resId)
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build()
            val client = GoogleSignIn.getClient(context, gso)
            googleSignInClient = client
            client.signOut().addOnCompleteListener(SignOutCompleteListener(onReady))
        }
    }

    fun handleGoogleSignInResult(data: Intent, onSuccess: () -> Unit, onError: (String) -> Unit) {
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null)).addOnSuccessListener(FunctionSuccessListener(SignInSuccessListener(onSuccess, onError, 0), 23)).addOnFailureListener(TaskFailureListener(onError, 6))
        } catch (e: ApiException) {
            onError(e.localizedMessage ?: "Connexion Google annulée")
        }
    }

    // ── Vérification téléphone ────────────────────────────────────────────────
    fun startPhoneVerification(phoneNumber: String, activity: FragmentActivity, onCodeSent: (String) -> Unit, onAutoVerified: () -> Unit, onError: (String) -> Unit, linking: Boolean = false) {
        val options = PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phoneNumber).setTimeout(60L, TimeUnit.SECONDS).setActivity(activity).setCallbacks(PhoneVerificationCallbacks(linking, onError, onAutoVerified, onCodeSent)).build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /** Transfère le rôle ownerUid dans Firestore */
    fun transferGroupOwner(groupId: String, newOwnerUid: String, onComplete: (Boolean) -> Unit) {
        firestore.collection("groups").document(groupId).update("ownerUid", newOwnerUid)
            .addOnSuccessListener(FunctionSuccessListener(GroupListFragment(onComplete, 2), 26)).addOnFailureListener(TaskFailureListener(onComplete, 9))
    }

    /** Charge le profil de l'utilisateur connecté depuis Firestore */
    fun loadCurrentUserProfile(onResult: (UserProfile?) -> Unit) {
        val user = auth.currentUser
        if (user != null) {
            val uid = user.uid
            if (uid != null) {
                firestore.collection("users").document(uid).get()
                    .addOnSuccessListener(FunctionSuccessListener({ doc: DocumentSnapshot ->
                        var nickname: String
                        var role: String
                        if (!doc.exists()) {
                            createUserProfile({
                                onResult(null)
                            }) {
                                onResult(null)
                            }
                        } else {
                            firestore.collection("users").document(uid).update("lastActiveAt", System.currentTimeMillis())
                            nickname = doc.getString("nickname") ?: ""
                            if (nickname.isNotEmpty() && auth.currentUser?.displayName.isNullOrEmpty()) {
                                val updates = UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
                                auth.currentUser?.updateProfile(updates)
                            }
                            role = doc.getString("role") ?: "free"
                            val phone = doc.getString("phone") ?: (auth.currentUser?.phoneNumber ?: "")
                            val authEmail = auth.currentUser?.email ?: ""
                            val email = doc.getString("email") ?: ""
                            val resolvedEmail = if (authEmail.isNotEmpty() && authEmail != email) {
                                firestore.collection("users").document(uid).update("email", authEmail)
                                authEmail
                            } else {
                                email
                            }
                            userRole = role
                            onResult(UserProfile(uid, nickname, (doc.getLong("avatarIndex") ?: 0L).toInt(), doc.getString("avatarUrl") ?: "", resolvedEmail, phone, doc.getString("phoneCountry") ?: "", doc.getLong("createdAt") ?: 0L, role))
                        }
                    }, 17)).addOnFailureListener(TaskFailureListener(onResult, 4))
                return
            }
        }
        onResult(null)
    }

    /** Met à jour l'avatar (index et URL) */
    fun updateAvatar(avatarIndex: Int, url: String, onComplete: (Boolean) -> Unit) {
        val uid = getCurrentUser()?.uid
        if (uid != null) {
            firestore.collection("users").document(uid)
                .update("avatarIndex", avatarIndex, "avatarUrl", url)
                .addOnSuccessListener(FunctionSuccessListener(GroupListFragment(onComplete, 3), 27)).addOnFailureListener(TaskFailureListener(onComplete, 12))
        } else {
            onComplete(false)
        }
    }
}
