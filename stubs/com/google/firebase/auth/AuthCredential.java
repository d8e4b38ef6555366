// Stand-in for Firebase Authentication's AuthCredential (com.google.firebase.auth): what a provider's
// getCredential returns; checked by the in-memory FirebaseAuth when it is used.
// provider "password": first = e-mail, second = password; "google.com": first = id token;
// "phone": first = verification id, second = SMS code.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String first;
    final String second;

    AuthCredential(String provider, String first, String second) {
        this.provider = provider;
        this.first = first;
        this.second = second;
    }
}
