/*
 * Empty base class that the header, information and settings item classes extend directly.
 */
package com.miretro.edgecontroller.settings.model;

public class Item {

    public Item() {
    }
}
