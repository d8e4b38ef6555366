// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase.firestore): a collection path in
// the in-memory store of FirebaseFirestore; add() stores a document under a new random 20-character id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        if (id.isEmpty()) throw new IllegalArgumentException("Provided document path must not be empty.");
        return new DocumentReference(db, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(FirebaseFirestore.randomId(20));
        db.write(ref.path, FirebaseFirestore.toMap(data));
        return Tasks.forResult(ref);
    }
}
