// Stand-in for Cloud Firestore's SetOptions (com.google.firebase.firestore): merge() makes
// DocumentReference.set keep the fields it does not name.
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
