/*
 * Wraps one int code fixed at construction; receivers branch on getCode, and the constructor
 * checks no range.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * The choice made in ShareDialog: 1 cancel before success, 2 skip or cancel after success,
 * 3 share, 4 retry.
 */
public class ShareResultEvent {

    private int code;

    public ShareResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
