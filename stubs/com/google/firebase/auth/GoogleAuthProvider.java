// Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase.auth): a Google credential
// is the id token of the signed-in Google account, a JWT whose payload carries "email" and "name"
// (the Google Sign-In stand-in makes such tokens); the in-memory FirebaseAuth reads them from it.
package com.google.firebase.auth;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken, accessToken);
    }

    /** {e-mail, name} from the token's payload, or null when the token is not one. */
    static String[] read(AuthCredential credential) {
        try {
            String payload = credential.first.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject claims = new JSONObject(new String(json, StandardCharsets.UTF_8));
            String email = claims.optString("email", "");
            if (email.isEmpty()) return null;
            return new String[] {email, claims.has("name") ? claims.getString("name") : null};
        } catch (Exception e) {
            return null;
        }
    }
}
