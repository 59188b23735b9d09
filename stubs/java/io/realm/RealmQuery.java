/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters the stored objects of one class by
 * their fields, read by name, and sorts them.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Works on a list of one class's stored objects, copied once when the query is made. Unlike
 * Realm's live results, it does not follow later writes.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = realm.all(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            Object fieldValue = read(row, fieldName);
            // Any Number field matches by its long value, so a double field of 5.7 equals 5 here,
            // where Realm rejects an Integer on a floating-point field.
            if (value == null ? fieldValue == null
                    : fieldValue instanceof Number && ((Number) fieldValue).longValue() == value.longValue()) {
                kept.add(row);
            }
        }
        return keep(kept);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            Object fieldValue = read(row, fieldName);
            if (fieldValue != null) {
                String text = fieldValue.toString();
                if (casing == Case.INSENSITIVE
                        ? text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                        : text.contains(value)) {
                    kept.add(row);
                }
            }
        }
        return keep(kept);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(final String[] fieldNames, final Sort[] sortOrders) {
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                for (int i = 0; i < fieldNames.length; i++) {
                    Comparable x = (Comparable) read(a, fieldNames[i]);
                    Comparable y = (Comparable) read(b, fieldNames[i]);
                    int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    if (result != 0) {
                        return sortOrders[i] == Sort.ASCENDING ? result : -result;
                    }
                }
                return 0;
            }
        });
        return new RealmResults<>(realm, sorted);
    }

    private RealmQuery<E> keep(List<E> kept) {
        rows.retainAll(kept);
        return this;
    }

    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + object.getClass().getName());
    }
}
