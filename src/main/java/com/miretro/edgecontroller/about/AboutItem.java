package com.miretro.edgecontroller.about;

/**
 * One row of the about screen: a label and its value.
 */
class AboutItem {
    private final String label;
    private final String value;

    AboutItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    String getLabel() {
        return label;
    }

    String getValue() {
        return value;
    }
}
