// Stand-in for Firebase Authentication's AuthResult (com.google.firebase.auth): the result of a sign-in,
// account creation, link or unlink; additionalUserInfo.isNewUser is true when the account was just made.
package com.google.firebase.auth;

public class AuthResult {
    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(boolean isNewUser) {
        additionalUserInfo = new AdditionalUserInfo(isNewUser);
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
