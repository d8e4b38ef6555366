// Stand-in for Cloud Firestore's Query (com.google.firebase.firestore): filters and orders the documents
// of one collection of the in-memory store. Documents come ordered by id unless orderBy is given;
// orderBy leaves out documents without that field and breaks ties by id, as the service does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private List<Object[]> filters = new ArrayList<>();
    private List<Object[]> orders = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters = new ArrayList<>(filters);
        q.orders = new ArrayList<>(orders);
        q.limit = limit;
        q.after = after;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[] {field, FirebaseFirestore.copy(value)});
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[] {field, direction});
        return q;
    }

    /**
     * Unlike the library, which throws for a limit of zero or below, this stub accepts it: zero
     * gives no documents and a negative limit gives all of them.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.after = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot doc : db.documentsIn(path)) {
            if (matches(doc.data)) out.add(doc);
        }
        Comparator<DocumentSnapshot> order = (a, b) -> {
            boolean descending = false;
            for (Object[] o : orders) {
                descending = o[1] == Direction.DESCENDING;
                int c = FirebaseFirestore.compare(a.get((String) o[0]), b.get((String) o[0]));
                if (c != 0) return descending ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return descending ? -c : c;
        };
        out.sort(order);
        if (after != null) {
            while (!out.isEmpty() && order.compare(out.get(0), after) <= 0) out.remove(0);
        }
        if (limit >= 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(out));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] f : filters) {
            String field = (String) f[0];
            if (!data.containsKey(field)) return false;
            Object v = data.get(field);
            boolean equal = v instanceof Number && f[1] instanceof Number
                    ? FirebaseFirestore.compare(v, f[1]) == 0
                    : v == null ? f[1] == null : v.equals(f[1]);
            if (!equal) return false;
        }
        for (Object[] o : orders) {
            if (!data.containsKey((String) o[0])) return false;
        }
        return true;
    }
}
