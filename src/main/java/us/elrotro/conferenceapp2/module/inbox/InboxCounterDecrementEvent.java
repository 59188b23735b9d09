/*
 * Immutable event that names only the module and carries no count, unlike InboxCounterChangeEvent.
 */
package us.elrotro.conferenceapp2.module.inbox;

/**
 * Posted when a conversation of an inbox module has been read.
 */
public class InboxCounterDecrementEvent {

    private String moduleId;

    public InboxCounterDecrementEvent(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }
}
