/*
 * Both values are fixed at construction; the module id picks which module's menu row the count
 * applies to.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * The number of new items of a news module, shown on its menu row.
 */
public class NewsCounterChangeEvent {

    private int counter;
    private String moduleId;

    public NewsCounterChangeEvent(int counter, String moduleId) {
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
