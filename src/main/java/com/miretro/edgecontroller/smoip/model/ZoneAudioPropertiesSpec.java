/*
 * Describes the same six audio settings that ZoneAudioProperties carries as values, but each field
 * here holds a type spec object in place of a value. The filter gets an enum spec and the four
 * numbers get int specs. Every field starts null and the setters accept null.
 */
package com.miretro.edgecontroller.smoip.model;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZoneAudioPropertiesSpec
{
    // Field names match those in ZoneAudioProperties, so each value there pairs with the spec of
    // the same name here.
    private EnumTypeSpec digitalFilter;

    // Described by a spec object like the other settings; null when the unit gives none.
    private BoolTypeSpec phaseInvert;

    private IntTypeSpec bass;

    private IntTypeSpec treble;

    private IntTypeSpec balance;

    // Left null when no spec is given, like the other fields; callers must check before reading
    // its limits.
    private IntTypeSpec volumeLimitPercent;

    public EnumTypeSpec getDigitalFilter() {
        return digitalFilter;
    }

    public void setDigitalFilter(EnumTypeSpec digitalFilter) {
        this.digitalFilter = digitalFilter;
    }

    public BoolTypeSpec getPhaseInvert() {
        return phaseInvert;
    }

    public void setPhaseInvert(BoolTypeSpec phaseInvert) {
        this.phaseInvert = phaseInvert;
    }

    public IntTypeSpec getBass() {
        return bass;
    }

    public void setBass(IntTypeSpec bass) {
        this.bass = bass;
    }

    public IntTypeSpec getTreble() {
        return treble;
    }

    public void setTreble(IntTypeSpec treble) {
        this.treble = treble;
    }

    public IntTypeSpec getBalance() {
        return balance;
    }

    public void setBalance(IntTypeSpec balance) {
        this.balance = balance;
    }

    public IntTypeSpec getVolumeLimitPercent() {
        return volumeLimitPercent;
    }

    public void setVolumeLimitPercent(IntTypeSpec volumeLimitPercent) {
        this.volumeLimitPercent = volumeLimitPercent;
    }
}
