/*
 * An immutable holder of one header label, set once in the constructor and read through getName.
 */
package us.elrotro.conferenceapp2.mother;

/**
 * A section header row of the conference list, such as "past".
 */
public class SectionObject {
    private String name;

    public SectionObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
