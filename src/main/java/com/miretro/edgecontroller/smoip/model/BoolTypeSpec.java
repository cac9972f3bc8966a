package com.miretro.edgecontroller.smoip.model;

/**
 * The type Bool type spec. i.e. booleans.
 *
 * {"readonly": false},
 */
public class BoolTypeSpec extends TypeSpec {
}
