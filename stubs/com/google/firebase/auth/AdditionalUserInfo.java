// Stand-in for Firebase Authentication's AdditionalUserInfo (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * Only isNewUser is given, unlike Firebase's AdditionalUserInfo, which also gives provider id,
 * profile and username.
 */
public class AdditionalUserInfo {
    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
