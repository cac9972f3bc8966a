/*
 * Three power states of a unit, named in Gson by their constant names.
 */
package com.miretro.edgecontroller.model;

public enum PowerState {
    ON,
    OFF,
    NETWORK_STANDBY
}
