package com.miretro.edgecontroller.main;

// Notified whether the mini player currently holds valid content.
public interface MiniPlayerValidListener {
    /**
     * Receives true when the mini player should be shown, false otherwise.
     */
    void setMiniPlayerValid(boolean valid);
}
