// Stand-in for Firebase Authentication's entry point (com.google.firebase.auth.FirebaseAuth), which is not
// served here: a plain in-memory sign-in service for this process. Accounts are FirebaseUser objects kept
// in a list (e-mail/password, phone and Google accounts); nothing is persisted. Failures come as
// FirebaseAuthException with the service's error codes: e-mail already in use, password under 6
// characters, unknown e-mail, wrong password, wrong SMS code, malformed Google token. Auth state listeners
// are called on the main looper when added and on every sign-in and sign-out.
// Google credentials: the id token is read as a JWT whose payload holds "email" and "name" (the Google
// Sign-In stand-in makes such tokens). Phone credentials: see PhoneAuthProvider.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Random RANDOM = new Random();

    final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> stateListeners = new ArrayList<>();
    private FirebaseUser current;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (byEmail(email) != null) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        if (password == null || password.length() < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        FirebaseUser user = newUser();
        user.email = email;
        user.password = password;
        user.providers.add("password");
        return signIn(user, true);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = byEmail(email);
        if (user == null) {
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (user.password == null || !user.password.equals(password)) {
            return fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        return signIn(user, false);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (byEmail(email) == null) {
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return Tasks.forResult(null);
    }

    /** Phone: the code must match the one sent. Google: signs in the account of that e-mail, made the first time. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if ("password".equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.first, credential.second);
        }
        String[] identity = resolve(credential);
        if (identity == null) return Tasks.forException(invalid(credential));
        boolean phone = "phone".equals(credential.provider);
        FirebaseUser user = phone ? byPhone(identity[0]) : byEmail(identity[0]);
        boolean isNew = user == null;
        if (isNew) {
            user = newUser();
            if (phone) {
                user.phoneNumber = identity[0];
            } else {
                user.email = identity[0];
                user.emailVerified = true;
            }
        }
        if (user.displayName == null) user.displayName = identity[1];
        user.providers.add(credential.provider);
        return signIn(user, isNew);
    }

    public void signOut() {
        if (current == null) return;
        current = null;
        notifyStateListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        stateListeners.add(listener);
        post(() -> {
            if (stateListeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        stateListeners.remove(listener);
    }

    private FirebaseUser newUser() {
        StringBuilder uid = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(this, uid.toString());
        users.add(user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user, boolean isNew) {
        user.lastSignIn = SystemClock.elapsedRealtime();
        current = user;
        notifyStateListeners();
        return Tasks.forResult(new AuthResult(isNew));
    }

    /** Drops a deleted account, signing it out when it is the current one. */
    void forget(FirebaseUser user) {
        users.remove(user);
        if (current == user) signOut();
    }

    FirebaseUser byEmail(String email) {
        for (FirebaseUser u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    FirebaseUser byPhone(String phone) {
        for (FirebaseUser u : users) if (u.phoneNumber != null && u.phoneNumber.equals(phone)) return u;
        return null;
    }

    /** The e-mail (Google) or phone number (phone) a credential proves, with a display name; null if none. */
    static String[] resolve(AuthCredential credential) {
        if ("phone".equals(credential.provider)) {
            String phone = PhoneAuthProvider.check(credential);
            return phone == null ? null : new String[] {phone, null};
        }
        if ("google.com".equals(credential.provider)) return GoogleAuthProvider.read(credential);
        return new String[] {credential.first, null};
    }

    static FirebaseAuthException invalid(AuthCredential credential) {
        if ("phone".equals(credential.provider)) {
            return new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE",
                    "The verification code from SMS is invalid. Please check and enter the correct verification code again.");
        }
        return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
    }

    static <T> Task<T> fail(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }

    private void notifyStateListeners() {
        for (AuthStateListener listener : new ArrayList<>(stateListeners)) {
            post(() -> {
                if (stateListeners.contains(listener)) listener.onAuthStateChanged(this);
            });
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
