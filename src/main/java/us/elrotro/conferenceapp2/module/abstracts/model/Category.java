/*
 * Realm stores a category's id, order, name and color; order has no getter.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted abstract category; abstracts point to it through category_id.
 */
public class Category extends RealmObject {

    /**
     * Unique per category in Realm; getId returns the value that abstracts refer to.
     */
    @PrimaryKey
    private int id;

    private int order;

    private String name;

    private String color;

    public int getId() { return id; }

    public String getName() { return name; }

    public String getColor() { return color; }
}
