// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin), which is not served
// here. No account picker exists: GoogleSignInClient.getSignInIntent() is a plain Intent with action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN", and the picker's result is whatever comes back for it.
// getSignedInAccountFromIntent(data) reads these String extras of the result intent:
//   "email"        the Google account's e-mail (no "email" extra, or no intent: fails with
//                  ApiException status 12501, sign-in cancelled);
//   "displayName"  its display name (optional);
//   "idToken"      its id token (optional; when absent, an unsigned JWT is made whose payload holds
//                  "email" and "name", which is what the Firebase Auth stand-in reads).
// A test builds it as Intent().putExtra("email", "a@b.c").putExtra("displayName", "A") and returns it as
// the activity result of the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) return Tasks.forException(new ApiException(new Status(12501)));
        String name = data.getStringExtra("displayName");
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) {
            try {
                JSONObject claims = new JSONObject().put("email", email).put("name", name);
                idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
