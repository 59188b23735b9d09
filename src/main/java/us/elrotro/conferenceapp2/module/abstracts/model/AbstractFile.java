/*
 * Realm stores the link text and address in snake_case fields, and the getters return them under
 * camelCase names.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.RealmObject;

/**
 * A file of an abstract, offered through a call-to-action link.
 */
public class AbstractFile extends RealmObject {

    private String cta_text;

    private String cta_url;

    public String getCtaText() { return cta_text; }

    public String getCtaUrl() { return cta_url; }
}
