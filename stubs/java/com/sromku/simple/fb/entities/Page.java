/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: a page, such as an employer.
 */
package com.sromku.simple.fb.entities;

public class Page {

    private String name;

    public String getName() {
        return name;
    }
}
