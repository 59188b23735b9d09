/*
 * Stand-in for the Realm database (Realm isn't served for the JVM: it needs its Android native
 * library and a bytecode transformer). Keeps the objects in memory, one table per class, keyed
 * by the field marked @PrimaryKey, with only the members that the app calls.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    /** The one in-memory instance holds nothing to release, so it stays open for later calls. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /** Inserts the object, or replaces the stored one with the same primary key. */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        table(object.getClass()).put(primaryKey(object), object);
        return object;
    }

    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(clazz).values()) {
            rows.add(clazz.cast(row));
        }
        return rows;
    }

    synchronized void delete(RealmObject object) {
        table(object.getClass()).values().remove(object);
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** The @PrimaryKey field's value; an object without one is its own key. */
    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return RealmQuery.read(object, field.getName());
                }
            }
        }
        return object;
    }
}
