/*
 * Callback with three no-argument notifications for opened, closed and failure.
 */
package com.miretro.edgecontroller.smoip;

public interface SMoIPCallback {
    void onClosed();
    void onOpened();
    void onFailure();
}
