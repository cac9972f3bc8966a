/*
 * Empty class with no fields, so Gson keeps nothing from its JSON.
 */
package com.miretro.edgecontroller.smoip.model;

@SuppressWarnings("unused")
class FilterSpec {
}
