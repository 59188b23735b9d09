/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: told how a request ended.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }
}
