// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase.firestore): reads and writes one
// document of the in-memory store. Writes apply at once; their Tasks are already complete, so callers'
// listeners run on the main looper. update() on a missing document fails with FirebaseFirestoreException
// (NOT_FOUND), as the service does. set(data, SetOptions.merge()) merges the top-level fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = FirebaseFirestore.toMap(data);
        Map<String, Object> old = db.read(path);
        if (options != null && options.merge && old != null) {
            Map<String, Object> merged = new LinkedHashMap<>(old);
            merged.putAll(fields);
            fields = merged;
        }
        db.write(path, fields);
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> old = db.read(path);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> merged = new LinkedHashMap<>(old);
        merged.putAll(FirebaseFirestore.toMap(data));
        db.write(path, merged);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return Tasks.forResult(null);
    }

    /** Called at once with the current state, then on every change, until the registration is removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, listener);
    }
}
