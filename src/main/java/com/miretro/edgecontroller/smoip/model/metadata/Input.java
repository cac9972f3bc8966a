/*
 * Metadata for a wired input: whether a signal is present, and its sample rate. These read false
 * and 0 when absent.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * A wired input: md.input.
 */
public class Input extends Metadata {
    private boolean signal;
    private int sampleRate;

    public boolean isSignal() { return signal; }

    public void setSignal(boolean signal) { this.signal = signal; }

    public int getSampleRate() { return sampleRate; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
}
