/*
 * Holds one value in a single data field, set only by the constructor and never read back here.
 */
package us.elrotro.conferenceapp2.module.events;

/**
 * Wraps a request body as {"data": ...}, the form the questions server reads.
 */
public class DataObject {

    private Object data;

    public DataObject(Object data) {
        this.data = data;
    }
}
