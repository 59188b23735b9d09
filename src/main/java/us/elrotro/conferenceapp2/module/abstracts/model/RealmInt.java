/*
 * Wraps one int as a Realm object so integers can sit in Realm lists; Realm uses the empty
 * constructor.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.RealmObject;

public class RealmInt extends RealmObject {
    private int val;

    public RealmInt() {

    }

    public RealmInt(int val) {
        this.val = val;
    }


    public int getValue() {
        return val;
    }

    public void setValue(int val) {
        this.val = val;
    }
}
