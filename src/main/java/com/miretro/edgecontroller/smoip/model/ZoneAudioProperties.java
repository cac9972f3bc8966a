/*
 * Holds one zone's audio settings as plain values: a digital filter name, a phase-invert flag and
 * four integers. The setters store whatever they are given with no range check, so any limits are
 * applied elsewhere.
 */
package com.miretro.edgecontroller.smoip.model;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZoneAudioProperties
{
    // Null until set; the flag starts false and the integers start at zero.
    private String digitalFilter;

    private boolean phaseInvert;

    private int bass;

    private int treble;

    private int balance;

    // A percentage held as a bare int; nothing here keeps it within 0 to 100.
    private int volumeLimitPercent;

    public String getDigitalFilter() {
        return digitalFilter;
    }

    public void setDigitalFilter(String digitalFilter) {
        this.digitalFilter = digitalFilter;
    }

    public boolean isPhaseInvert() {
        return phaseInvert;
    }

    public void setPhaseInvert(boolean phaseInvert) {
        this.phaseInvert = phaseInvert;
    }

    public int getBass() {
        return bass;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public int getTreble() {
        return treble;
    }

    public void setTreble(int treble) {
        this.treble = treble;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVolumeLimitPercent() {
        return volumeLimitPercent;
    }

    public void setVolumeLimitPercent(int volumeLimitPercent) {
        this.volumeLimitPercent = volumeLimitPercent;
    }
}
