// Stand-in for Firebase Authentication's UserInfo (com.google.firebase.auth): one linked sign-in provider
// of a FirebaseUser ("password", "phone" or "google.com").
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
