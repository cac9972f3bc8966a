package com.miretro.edgecontroller.smoip.model;

/**
 * The spec of the presets: the maximum is the number of slots.
 */
public class PresetSpec extends IntTypeSpec {
}
