/*
 * Keeps the shared Firebase Auth and Firestore handles and the signed-in user's cached role, and
 * exposes account operations that report their outcome through callbacks rather than return
 * values. Sign-in can go through Google, an SMS code or an auto-verified phone credential. For a
 * new SMS-code account, createUserProfile writes users/{uid} before success is reported.
 * loadCurrentUserProfile reads that document back, syncs the display name and email with Auth, and
 * stores the role in userRole. isPro and isTeamOrAdmin read only that cached role, so they treat
 * the user as "free" until a profile load or a plan assignment has run.
 */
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

object AccountManager {

    /**
     * Obtained when the object is first accessed, so the default Firebase app must already be
     * initialized by then.
     */
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Nickname picked before the account exists. createUserProfile uses it once and then empties
     * it, falling back to Auth data when it is empty.
     */
    var pendingNickname: String = ""

    /**
     * Cached role compared against exact lowercase strings. It stays "free" until
     * loadCurrentUserProfile stores the users/{uid} role or plan is assigned.
     */
    var userRole: String = "free"

    /**
     * Set only by initGoogleSignIn once a web client ID resource was found; null before that.
     */
    var googleSignInClient: GoogleSignInClient? = null


    fun getCurrentUser(): FirebaseUser? {
        return auth.currentUser
    }

    /**
     * Property form of getCurrentUser. The JvmName keeps its generated getter from clashing with
     * the getCurrentUser() method on the JVM.
     */
    @get:JvmName("currentUserValue") val currentUser: FirebaseUser? get() = getCurrentUser()
    val db: FirebaseFirestore get() = firestore
    val role: String get() = userRole
    /**
     * Alias that reads and writes userRole directly, so setting it changes what isPro and
     * isTeamOrAdmin return at once.
     */
    var plan: String get() = userRole; set(value) { userRole = value }
    fun isTeam(): Boolean = isTeamOrAdmin()
    /**
     * Alias of findGroupByPin: the name is trimmed and used as a users document ID, not searched
     * as a field.
     */
    fun findGroup(name: String, callback: (String?, String?) -> Unit) = findGroupByPin(name, callback)

    fun isSignedIn(): Boolean {
        return auth.currentUser != null
    }

    /**
     * True for "pro", and also for "team" or "admin" through isTeamOrAdmin; "free" or any other
     * string gives false.
     */
    fun isPro(): Boolean {
        if (userRole != "pro") {
            return isTeamOrAdmin()
        }
        return true
    }

    fun isTeamOrAdmin(): Boolean {
        // Matching is case-sensitive, so "Team" or "ADMIN" yields false.
        return if (userRole != "team") userRole == "admin" else true
    }

    /**
     * Overwrites users/{uid} completely with set() and no merge, so calling it on an existing
     * account resets role to "free" and groups to empty. onError fires only when nobody is signed
     * in or the Firestore write fails.
     */
    fun createUserProfile(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val user = auth.currentUser
        if (user == null) {
            onError("Utilisateur introuvable")
        } else {
            var avatarUrl = ""
            val photoUrl = user.photoUrl
            var avatarIndex = 0
            // avatarIndex becomes -1 only when a non-empty provider photo URL is copied into
            // avatarUrl. Otherwise it stays 0 with an empty URL.
            if (photoUrl != null) {
                val photoUrlString = photoUrl.toString()
                if (photoUrlString.isNotEmpty()) {
                    avatarIndex = -1
                    avatarUrl = photoUrlString
                }
            }
            var nickname = pendingNickname
            // Fallback order is pendingNickname, then displayName, then the email text before the
            // first "@", then "Utilisateur". A non-null but empty displayName is kept as is.
            if (nickname.isEmpty()) {
                val displayName = user.displayName
                nickname = if (displayName != null) {
                    displayName
                } else {
                    val email = user.email
                    email?.substringBefore("@") ?: "Utilisateur"
                }
            }
            // Cleared before the write whether or not it later succeeds, so the next creation
            // falls back to account data.
            pendingNickname = ""
            val updates = UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
            // Its result is not observed, so the Firestore write below proceeds even if the Auth
            // display-name update fails.
            user.updateProfile(updates)

            // createdAt is device-clock epoch milliseconds. phoneCountry starts empty and is
            // filled only by updatePhone.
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
                .addOnSuccessListener(SuccessListener(UpdateCallback(onSuccess, 0), 3)).addOnFailureListener(FailureListener(onError as (Any?) -> Unit, 14))
        }
    }

    /** Cherche dans « users » le document dont l'ID est la requête nettoyée */
    fun findGroupByPin(query: String, callback: (uid: String?, nickname: String?) -> Unit) {
        val cleanPin = query.trim()
        // A blank or whitespace-only query answers (null, null) without any Firestore read.
        if (cleanPin.isEmpty()) {
            callback(null, null)
        } else {
            firestore.collection("users").document(cleanPin).get()
                .addOnSuccessListener(FunctionSuccessListener(UserLookupCallback(callback as (Any?, Any?) -> Unit, cleanPin, 1), 29))
                .addOnFailureListener(PairFailureDispatcher(callback, 2))
        }
    }

    // ── Sign-in Google ────────────────────────────────────────────────────────
    fun initGoogleSignIn(context: Context, onReady: (Any?) -> Unit) {
        // The string resource is looked up by name at runtime and getIdentifier returns 0 when it
        // does not exist. In that case onReady gets null and any earlier googleSignInClient is
        // left as it was.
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
            // Signing out clears the account previously chosen on this client. onReady is handed
            // to SignInIntentListener, which runs when that sign-out completes.
            client.signOut().addOnCompleteListener(SignInIntentListener(onReady))
        }
    }

    fun handleGoogleSignInResult(data: Intent?, onSuccess: () -> Unit, onError: (String) -> Unit) {
        try {
            // getResult throws ApiException when the Google flow was cancelled or failed, and the
            // catch below turns it into onError. The idToken exists because initGoogleSignIn
            // requested it.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null)).addOnSuccessListener(FunctionSuccessListener(NewUserCheckCallback(onSuccess, onError as (Any?) -> Unit, 0), 23)).addOnFailureListener(FailureListener(onError, 6))
        } catch (e: ApiException) {
            onError(e.localizedMessage ?: "Connexion Google annulée")
        }
    }

    /**
     * Returns at once while the sign-out in initGoogleSignIn is still running asynchronously.
     * Without default_web_client_id and with no client from an earlier call, the !! throws
     * NullPointerException.
     */
    fun googleSignInIntent(context: Context): Intent {
        initGoogleSignIn(context) { }
        return googleSignInClient!!.signInIntent
    }

    // ── Vérification téléphone ────────────────────────────────────────────────
    fun startPhoneVerification(phoneNumber: String, activity: FragmentActivity, onCodeSent: (String) -> Unit, onAutoVerified: () -> Unit, onError: (String) -> Unit, linking: Boolean = false) {
        // The SMS code times out after 60 seconds. linking decides whether an auto-retrieved
        // credential is linked to the current user or used to sign in.
        val options = PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phoneNumber).setTimeout(60L, TimeUnit.SECONDS).setActivity(activity).setCallbacks(PhoneVerificationCallbacks(linking, onError, onAutoVerified, onCodeSent)).build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /** Connexion avec le code SMS ; onAuthSuccess(isNew) après la création du profil d'un nouveau compte */
    fun verifyCodeAndSignIn(verificationId: String, otpCode: String, onAuthSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        // For a new account, onAuthSuccess(true) fires only after createUserProfile succeeds; if
        // that write fails, onError is called instead. An existing account gets
        // onAuthSuccess(false) without touching Firestore.
        auth.signInWithCredential(PhoneAuthProvider.getCredential(verificationId, otpCode))
            .addOnSuccessListener { result -> if (result.additionalUserInfo?.isNewUser == true) createUserProfile({ onAuthSuccess(true) }, onError) else onAuthSuccess(false) }
            .addOnFailureListener(FailureListener(onError as (Any?) -> Unit, 11))
    }

    /** Transfère le rôle ownerUid dans Firestore */
    fun transferGroupOwner(groupId: String, newOwnerUid: String, onComplete: (Boolean) -> Unit) {
        // Changes only the ownerUid field, and nothing here checks who currently owns the group. A
        // Firestore update fails when groups/{groupId} does not exist.
        firestore.collection("groups").document(groupId).update("ownerUid", newOwnerUid)
            .addOnSuccessListener(FunctionSuccessListener(GroupQueryCallback(onComplete as (Any?) -> Unit, 2), 26)).addOnFailureListener(FailureListener(onComplete, 9))
    }

    /** Charge le profil de l'utilisateur connecté depuis Firestore */
    fun loadCurrentUserProfile(onResult: (UserProfile?) -> Unit) {
        val user = auth.currentUser
        if (user != null) {
            val uid = user.uid
            if (uid != null) {
                firestore.collection("users").document(uid).get()
                    .addOnSuccessListener(FunctionSuccessListener({ value: Any? -> val doc = value as DocumentSnapshot
                        var nickname: String
                        var role: String
                        // A missing document is created from Auth data, yet onResult receives null
                        // whether that creation succeeds or fails. The caller only gets a profile
                        // on a later load.
                        if (!doc.exists()) {
                            createUserProfile({
                                onResult(null)
                            }) {
                                onResult(null)
                            }
                        } else {
                            // Written on every successful load; the result of this write is not
                            // observed.
                            firestore.collection("users").document(uid).update("lastActiveAt", System.currentTimeMillis())
                            nickname = doc.getString("nickname") ?: ""
                            // The stored nickname is copied into Auth only when Auth has no
                            // display name, so an existing display name is never overwritten here.
                            if (nickname.isNotEmpty() && auth.currentUser?.displayName.isNullOrEmpty()) {
                                val updates = UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
                                auth.currentUser?.updateProfile(updates)
                            }
                            role = doc.getString("role") ?: "free"
                            // An empty stored phone is kept as is. Auth's number is used only when
                            // the field is absent, because getString returns null in that case.
                            val phone = doc.getString("phone") ?: (auth.currentUser?.phoneNumber ?: "")
                            val authEmail = auth.currentUser?.email ?: ""
                            val email = doc.getString("email") ?: ""
                            // A non-empty Auth email that differs from the stored one wins.
                            // Firestore is updated without waiting for the result, and the Auth
                            // value goes into the profile.
                            val resolvedEmail = if (authEmail.isNotEmpty() && authEmail != email) {
                                firestore.collection("users").document(uid).update("email", authEmail)
                                authEmail
                            } else {
                                email
                            }
                            // Cached before onResult runs, so the callback already sees the new
                            // isPro result.
                            userRole = role
                            // An absent avatarIndex becomes 0 and an absent createdAt becomes 0L.
                            // The Long index is narrowed to Int.
                            onResult(UserProfile(uid, nickname, (doc.getLong("avatarIndex") ?: 0L).toInt(), doc.getString("avatarUrl") ?: "", resolvedEmail, phone, doc.getString("phoneCountry") ?: "", doc.getLong("createdAt") ?: 0L, role))
                        }
                    }, 17)).addOnFailureListener(FailureListener(onResult as (Any?) -> Unit, 4))
                return
            }
        }
        // Reached only when nobody is signed in.
        onResult(null)
    }

    /** Met à jour l'avatar (index et URL) */
    fun updateAvatar(avatarIndex: Int, url: String, onComplete: (Boolean) -> Unit) {
        val uid = getCurrentUser()?.uid
        if (uid != null) {
            // Both fields are written in one update call. When nobody is signed in,
            // onComplete(false) is returned without a Firestore call.
            firestore.collection("users").document(uid)
                .update("avatarIndex", avatarIndex, "avatarUrl", url)
                .addOnSuccessListener(FunctionSuccessListener(GroupQueryCallback(onComplete as (Any?) -> Unit, 3), 27)).addOnFailureListener(FailureListener(onComplete, 12))
        } else {
            onComplete(false)
        }
    }

    // ── Profil : membres appelés par ProfileFragment et ses écouteurs ─────────

    /** Galerie ouverte pour choisir un avatar (levé par ImageUtils.openGallery) */
    var imagePickerPending: Boolean = false

    /**
     * Only this method clears imagePickerPending in this object.
     */
    fun resetImagePickerFlag() {
        imagePickerPending = false
    }

    /** Écrit l'avatar comme updateAvatar (index, url), la réponse en deux callbacks */
    fun updateAvatarUrl(url: String, index: Int, onSuccess: () -> Unit, onError: (String) -> Unit) =
        updateAvatar(index, url) { ok -> if (ok) onSuccess() else onError("Erreur avatar") }

    /** Pseudo : nom affiché du compte et users/{uid}.nickname */
    fun updateNickname(nickname: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The Auth display-name update is not awaited. onSuccess and onError reflect only the
        // Firestore write, so the two stores can end up holding different names.
        val user = getCurrentUser() ?: return onError("Non connecté")
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(nickname).build())
        firestore.collection("users").document(user.uid).update("nickname", nickname)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e.localizedMessage ?: "Erreur profil") }
    }

    /** Envoie la vérification de la nouvelle adresse ; (false, "REQUIRES_RELOGIN") si une connexion récente est exigée */
    fun updateEmail(email: String, callback: (Boolean, String) -> Unit) {
        val user = getCurrentUser() ?: return callback(false, "Non connecté")
        // verifyBeforeUpdateEmail only sends a verification link, and the Auth email changes after
        // the link is followed. callback(true, "") therefore means the link was sent.
        user.verifyBeforeUpdateEmail(email)
            .addOnSuccessListener { callback(true, "") }
            .addOnFailureListener(FailureListener({ error -> callback(false, error as String) }, 3))
    }

    fun sendPasswordResetEmail(email: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Needs no signed-in user; the address is passed straight to Firebase Auth.
        auth.sendPasswordResetEmail(email)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e.localizedMessage ?: "Erreur") }
    }

    /** Numéro local et indicatif ("phoneCountry") dans users/{uid} */
    fun updatePhone(localNumber: String, countryCode: String, callback: (Boolean) -> Unit) {
        val uid = getCurrentUser()?.uid ?: return callback(false)
        // Writes Firestore only and leaves the Auth phone number untouched. Auth changes go
        // through the credential paths in PhoneVerificationCallbacks.
        firestore.collection("users").document(uid).update("phone", localNumber, "phoneCountry", countryCode)
            .addOnSuccessListener { callback(true) }
            .addOnFailureListener { callback(false) }
    }

    /** Supprime users/{uid}, puis le compte par UserDeleteListener (déconnexion, ou "REQUIRES_RELOGIN") */
    @Suppress("UNCHECKED_CAST")
    fun deleteAccount(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val user = getCurrentUser() ?: return onError("Non connecté")
        // The FirebaseUser is taken before the asynchronous delete and passed to
        // UserDeleteListener. An OnCompleteListener is called whether the delete succeeded or
        // failed.
        firestore.collection("users").document(user.uid).delete()
            .addOnCompleteListener(UserDeleteListener(user, onSuccess, onError as (Any?) -> Unit) as com.google.android.gms.tasks.OnCompleteListener<Void>)
    }

    fun deactivateAccount(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        val uid = getCurrentUser()?.uid ?: return onFailure(IllegalStateException("Non connecté"))
        // Only sets a flag on users/{uid}; the Auth account and the rest of the document remain.
        firestore.collection("users").document(uid).update("deactivated", true)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener(onFailure)
    }

    fun sendEmailVerification(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        val user = getCurrentUser() ?: return onFailure(IllegalStateException("Non connecté"))
        // The link goes to the email currently on the Auth account.
        user.sendEmailVerification()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener(onFailure)
    }

    /** Données publiées du compte (users/{uid}) et cache de session */
    fun buildAccountMap(): Map<String, Any> {
        // Values come from Auth plus the cached userRole, and missing Auth values become "". If no
        // profile load has run, role is still the default "free".
        val user = getCurrentUser()
        return mapOf("uid" to user?.uid.orEmpty(), "nickname" to user?.displayName.orEmpty(),
            "email" to user?.email.orEmpty(), "role" to userRole)
    }

    fun saveUserProfile(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        val uid = getCurrentUser()?.uid ?: return onFailure(IllegalStateException("Non connecté"))
        // Merge keeps the other stored fields such as groups and avatar, but overwrites uid,
        // nickname, email and role with the values from buildAccountMap.
        firestore.collection("users").document(uid).set(buildAccountMap(), com.google.firebase.firestore.SetOptions.merge())
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener(onFailure)
    }

    /** Libre si aucun autre compte ne porte ce "username" */
    fun isUsernameAvailable(username: String, onAvailable: () -> Unit, onTaken: () -> Unit, onFailure: (Exception) -> Unit) {
        // An exact, case-sensitive match on "username". The signed-in user's own document is
        // ignored, so keeping one's current username counts as available; with nobody signed in,
        // any match counts as taken.
        firestore.collection("users").whereEqualTo("username", username).get()
            .addOnSuccessListener { docs -> if (docs.documents.any { it.id != getCurrentUser()?.uid }) onTaken() else onAvailable() }
            .addOnFailureListener(onFailure)
    }

    fun updatePersonalInfo(firstName: String, lastName: String, username: String, onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        val uid = getCurrentUser()?.uid ?: return onFailure(IllegalStateException("Non connecté"))
        // Firestore update fails when users/{uid} does not yet exist.
        firestore.collection("users").document(uid)
            .update(mapOf("firstName" to firstName, "lastName" to lastName, "username" to username))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener(onFailure)
    }
}
