/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: a user's profile and the fields to ask for.
 */
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String link;
    private List<Work> work = new ArrayList<>();

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getLink() {
        return link;
    }

    public List<Work> getWork() {
        return work;
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String EMAIL = "email";
        public static final String LINK = "link";
        public static final String COVER = "cover";
        public static final String WORK = "work";
        public static final String EDUCATION = "education";
        public static final String PICTURE = "picture";

        private final List<String> fields;

        private Properties(List<String> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<>();

            public Builder add(String field) {
                fields.add(field);
                return this;
            }

            public Properties build() {
                return new Properties(new ArrayList<>(fields));
            }
        }
    }
}
