/*
 * Holds the abstracts configuration that Gson reads from the server: abstracts, categories,
 * authors and places, each taken from its own JSON key. saveConfigToRealm writes all four lists
 * into the default Realm in a single transaction, and only when its flag is true.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import us.elrotro.conferenceapp2.module.abstracts.model.Abstract;
import us.elrotro.conferenceapp2.module.abstracts.model.Author;
import us.elrotro.conferenceapp2.module.abstracts.model.Category;
import us.elrotro.conferenceapp2.module.abstracts.model.Place;

/**
 * Abstract configuration response.
 */
public class ResponseAbstractsConfiguration {

    /**
     * The JSON key names differ from the field names; Gson matches on the annotated names.
     */
    @SerializedName("abstract")
    private List<Abstract> abstracts;

    @SerializedName("abstract_category")
    private List<Category> categories;

    @SerializedName("abstract_authors")
    private List<Author> authors;

    @SerializedName("abstract_places")
    private List<Place> places;

    /**
     * Save configuration to Realm (only when the flag is set).
     */
    public void saveConfigToRealm(Boolean reloadAuthors) {
        // The Realm instance is closed when this method returns or throws.
        final Realm realm = Realm.getDefaultInstance();
        try {
        // A false flag writes nothing, and a null flag throws on unboxing; in both cases the Realm
        // is still closed.
        if(reloadAuthors) {
            final RealmResults<Abstract> abstracts = realm.where(Abstract.class).findAll();
            final RealmResults<Category> categories = realm.where(Category.class).findAll();
            final RealmResults<Author> authors = realm.where(Author.class).findAll();
            final RealmResults<Place> places = realm.where(Place.class).findAll();
            // All four lists are written in one transaction, so an exception cancels the whole
            // write rather than leaving part of it stored.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // copyToRealmOrUpdate overwrites stored rows that have the same primary key; a
                    // list missing from the JSON is null and throws here.
                    for (Abstract abstractRes : ResponseAbstractsConfiguration.this.abstracts) {
                        realm.copyToRealmOrUpdate(abstractRes);
                    }
                    for (Category category : ResponseAbstractsConfiguration.this.categories) {
                        realm.copyToRealmOrUpdate(category);
                    }
                    for (Author author : ResponseAbstractsConfiguration.this.authors) {
                        realm.copyToRealmOrUpdate(author);
                    }
                    for (Place place : ResponseAbstractsConfiguration.this.places) {
                        realm.copyToRealmOrUpdate(place);
                    }
                }
            });
        }
        } finally {
            // Runs even when the transaction throws, so the Realm instance is never left open.
            realm.close();
        }
    }
}
