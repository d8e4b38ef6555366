// Stand-in for Firebase Authentication's EmailAuthProvider (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * Unlike Firebase's EmailAuthProvider, this stub has no PROVIDER_ID constant.
 */
public class EmailAuthProvider {
    private EmailAuthProvider() {}

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
