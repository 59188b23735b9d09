/*
 * The field is volatile, so a reset on one thread is seen by every other thread's next read.
 * Because it is public and not final, it can also be replaced directly.
 */
package com.galrivo.android.common;

/**
 * Holds the SDK's shared modules. Reached as {@code CommonFactory.instance} from Kotlin and
 * {@code CommonFactory.getInstance()} from either language; {@link #reset()} drops every module,
 * so each is built again on its next use.
 */
public final class CommonFactory {

    public static volatile CommonComponent instance = new CommonComponentImpl();

    private CommonFactory() {
    }

    public static CommonComponent getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new CommonComponentImpl();
    }
}
