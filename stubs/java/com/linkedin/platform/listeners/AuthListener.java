/*
 * Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform, not served by the registry), a
 * sign-in service: told how a sign-in ended.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
