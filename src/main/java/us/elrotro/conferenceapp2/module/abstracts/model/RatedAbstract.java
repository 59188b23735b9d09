/*
 * Stores the user's rating of one abstract in Realm, keyed by the abstract's id so each abstract
 * has at most one rating; getUserRate returns null for an abstract never rated.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RatedAbstract extends RealmObject {
    @PrimaryKey
    private int id;
    private int user_rate;

    /**
     * Realm needs the empty constructor.
     */
    public RatedAbstract() {

    }

    public RatedAbstract(int id, int user_rate) {
        this.id = id;
        this.user_rate = user_rate;
    }

    public int getRate() {
        return user_rate;
    }

    public void saveInRealm() {
        final RatedAbstract ratedAbstract = this;
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Replaces any stored row with the same id, so rating again overwrites the earlier
                // value.
                realm.copyToRealmOrUpdate(ratedAbstract);
            }
        });
    }

    public static RatedAbstract getUserRate(int abstractId) {
        return Realm.getDefaultInstance()
                .where(RatedAbstract.class)
                .equalTo(RatedAbstract.Fields.ID, abstractId)
                .findFirst();
    }


    public interface Fields {
        String ID = "id";
    }
}
