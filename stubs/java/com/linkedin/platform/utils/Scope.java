/*
 * Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform, not served by the registry), a
 * sign-in service: the permissions that a sign-in asks for.
 */
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }
    }
}
