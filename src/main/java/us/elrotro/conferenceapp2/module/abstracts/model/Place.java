/*
 * Realm stores each place's name under a unique id, and the id has no getter.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted place where abstracts are presented; abstracts point to it through place_id.
 */
public class Place extends RealmObject {

    @PrimaryKey
    private int id;

    private String name;

    public String getName() { return name; }
}
