/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: a job of a user's profile.
 */
package com.sromku.simple.fb.entities;

public class Work {

    private Page employer;
    private String position;

    public Page getEmployer() {
        return employer;
    }

    public String getPosition() {
        return position;
    }
}
