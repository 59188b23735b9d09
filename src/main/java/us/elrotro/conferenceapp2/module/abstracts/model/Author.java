/*
 * Realm stores an author's name, description and photo address, and the getters return them.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted author or co-author of abstracts.
 */
public class Author extends RealmObject {

    /**
     * Realm allows only one Author per id; the id has no getter.
     */
    @PrimaryKey
    private int id;

    private String full_name;

    private String description;

    private String photo_url;

    public String getFullName() { return full_name; }

    public String getDescription() { return description; }

    public String getPhotoUrl() { return photo_url; }
}
