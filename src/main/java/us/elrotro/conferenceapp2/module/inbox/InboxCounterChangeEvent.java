/*
 * Immutable value holder whose counter and module id are set once in the constructor and
 * afterwards only read.
 */
package us.elrotro.conferenceapp2.module.inbox;

/**
 * Carries the number of unread messages of an inbox module.
 */
public class InboxCounterChangeEvent {

    private int counter;
    private String moduleId;

    public InboxCounterChangeEvent(int counter, String moduleId) {
        this.counter = counter;
        this.moduleId = moduleId;
    }

    public int getCounter() {
        return counter;
    }

    public String getModuleId() {
        return moduleId;
    }
}
