// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase.auth): one account of the
// in-memory FirebaseAuth. Sensitive changes (delete, e-mail, password) fail with
// FirebaseAuthRecentLoginRequiredException when the last sign-in or reauthentication is more than five
// minutes old (SystemClock.elapsedRealtime), as the service does. verifyBeforeUpdateEmail applies the
// new address at once, marked unverified, since no inbox link can be followed here. No e-mail is sent:
// sendEmailVerification logs, with android.util.Log.i, tag "EMAIL", "Verification e-mail to <address>".
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseUser {
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    String displayName;
    String phoneNumber;
    Uri photoUrl;
    boolean emailVerified;
    final Set<String> providers = new LinkedHashSet<>();
    long lastSignIn;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The service's own "firebase" entry, then one per linked provider: "password", "phone", "google.com". */
    public List<UserInfo> getProviderData() {
        List<UserInfo> out = new ArrayList<>();
        out.add(() -> "firebase");
        for (String p : providers) out.add(() -> p);
        return out;
    }

    /**
     * This stub completes at once and refreshes nothing, unlike the service, which reloads the
     * account's data from the server.
     */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        Log.i("EMAIL", "Verification e-mail to " + email);
        return Tasks.forResult(null);
    }

    public Task<Void> verifyBeforeUpdateEmail(String newEmail) {
        if (stale()) return relogin();
        FirebaseUser other = auth.byEmail(newEmail);
        if (other != null && other != this) {
            return FirebaseAuth.fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        email = newEmail;
        emailVerified = false;
        return Tasks.forResult(null);
    }

    /**
     * Unlike the service, which rejects passwords shorter than six characters, this stub accepts
     * any password, including an empty one.
     */
    public Task<Void> updatePassword(String newPassword) {
        if (stale()) return relogin();
        password = newPassword;
        if (email != null) providers.add("password");
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        String[] identity = FirebaseAuth.resolve(credential);
        if (identity == null) return Tasks.forException(FirebaseAuth.invalid(credential));
        String mine = "phone".equals(credential.provider) ? phoneNumber : email;
        if (mine == null || !mine.equalsIgnoreCase(identity[0])) {
            return FirebaseAuth.fail("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user.");
        }
        if ("password".equals(credential.provider) && (password == null || !password.equals(credential.second))) {
            return FirebaseAuth.fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        lastSignIn = SystemClock.elapsedRealtime();
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (providers.contains(credential.provider)) {
            return FirebaseAuth.fail("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
        }
        String[] identity = FirebaseAuth.resolve(credential);
        if (identity == null) return Tasks.forException(FirebaseAuth.invalid(credential));
        boolean phone = "phone".equals(credential.provider);
        FirebaseUser other = phone ? auth.byPhone(identity[0]) : auth.byEmail(identity[0]);
        if (other != null && other != this) {
            return FirebaseAuth.fail("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
        }
        if (phone) {
            phoneNumber = identity[0];
        } else {
            email = identity[0];
        }
        if ("password".equals(credential.provider)) password = credential.second;
        if (displayName == null) displayName = identity[1];
        providers.add(credential.provider);
        return Tasks.forResult(new AuthResult(false));
    }

    public Task<AuthResult> unlink(String provider) {
        if (!providers.remove(provider)) {
            return FirebaseAuth.fail("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
        }
        if ("password".equals(provider)) password = null;
        if ("phone".equals(provider)) phoneNumber = null;
        return Tasks.forResult(new AuthResult(false));
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.check(credential);
        if (phone == null) return Tasks.forException(FirebaseAuth.invalid(credential));
        FirebaseUser other = auth.byPhone(phone);
        if (other != null && other != this) {
            return FirebaseAuth.fail("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
        }
        phoneNumber = phone;
        providers.add("phone");
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        if (stale()) return relogin();
        auth.forget(this);
        return Tasks.forResult(null);
    }

    private boolean stale() {
        return SystemClock.elapsedRealtime() - lastSignIn > RECENT_LOGIN_MILLIS;
    }

    private static <T> Task<T> relogin() {
        return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
    }
}
