/*
 * Carries only the module id, fixed at construction; the counter being cleared is not part of the
 * event.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * Clears the new-items counter of a news module on its menu row.
 */
public class NewsCounterClearEvent {

    private String moduleId;

    public NewsCounterClearEvent(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }
}
