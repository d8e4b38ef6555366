// Stand-in for Cloud Firestore's entry point (com.google.firebase.firestore.FirebaseFirestore), which is not
// served here: one small in-memory database shared by the whole process. Documents are kept by path
// ("groups/g1", "groups/g1/history/x7..."), values are copied on write (Int/Short/Byte stored as Long,
// Float as Double, maps and lists copied), and snapshot listeners are called on the main looper.
// Nothing is persisted: the store lives as long as the process (delete documents to clear them).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final Random RANDOM = new Random();

    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final Map<String, List<Object[]>> listeners = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, Object> read(String path) {
        return docs.get(path);
    }

    DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), docs.get(path));
    }

    /** Documents directly in the collection at {@code path}, ordered by id. */
    List<DocumentSnapshot> documentsIn(String path) {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(path + "/").entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(path + "/")) break;
            String id = key.substring(path.length() + 1);
            if (id.indexOf('/') < 0) out.add(new DocumentSnapshot(id, e.getValue()));
        }
        return out;
    }

    /** Stores {@code data} (null deletes) and tells the document's listeners when it changed. */
    void write(String path, Map<String, Object> data) {
        Map<String, Object> old = data == null ? docs.remove(path) : docs.put(path, data);
        if (Objects.equals(old, data)) return;
        List<Object[]> list = listeners.get(path);
        if (list == null) return;
        DocumentSnapshot snap = snapshot(path);
        for (Object[] reg : new ArrayList<>(list)) deliver(reg, snap);
    }

    @SuppressWarnings("unchecked")
    ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Object[] reg = {listener, true};
        List<Object[]> list = listeners.get(path);
        if (list == null) listeners.put(path, list = new ArrayList<>());
        list.add(reg);
        deliver(reg, snapshot(path));
        List<Object[]> owner = list;
        return () -> {
            reg[1] = false;
            owner.remove(reg);
        };
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Object[] reg, DocumentSnapshot snap) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if ((Boolean) reg[1]) ((EventListener<DocumentSnapshot>) reg[0]).onEvent(snap, null);
        });
    }

    static String randomId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** A stored copy of a document value. */
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) return toMap(value);
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(copy(o));
            return out;
        }
        return value;
    }

    static Map<String, Object> toMap(Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only maps can be stored as documents here: " + data);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
            out.put(String.valueOf(e.getKey()), copy(e.getValue()));
        }
        return out;
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings (other kinds tie). */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean || a instanceof Timestamp || a instanceof String) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
