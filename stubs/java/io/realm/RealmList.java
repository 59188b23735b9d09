/*
 * Stand-in for Realm's RealmList (see Realm.java): a plain list held in a stored object's field.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
