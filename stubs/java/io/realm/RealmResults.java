/*
 * Stand-in for Realm's RealmResults (see Realm.java): the rows that a query found, at the time it
 * ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * As an ArrayList, this stub takes add and remove, which Realm's RealmResults refuses.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm, List<E> rows) {
        super(rows);
        this.realm = realm;
    }

    /** Deletes these rows from the database; the list itself is emptied too. */
    public boolean deleteAllFromRealm() {
        for (E row : this) {
            realm.delete(row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
