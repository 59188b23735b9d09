/*
 * Holds one counter value with the module id and component type it belongs to. The constructor
 * sets all three and they are never changed, only read through the getters.
 */
package us.elrotro.conferenceapp2.module;

/**
 * One component's counter (unread news or messages) from the counters call.
 */
public class CounterObject {
    private int counter;
    private String moduleId;
    private String type;

    public CounterObject(int counter, String moduleId, String type) {
        this.counter = counter;
        this.moduleId = moduleId;
        this.type = type;
    }

    public int getCounter() {
        return counter;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * The component's name, for example "social_feed" or "inbox".
     */
    public String getType() {
        return type;
    }
}
