/*
 * Gson model of one source in a /system/sources reply; no field is annotated, so each JSON key
 * follows the field name under the Gson instance's naming policy.
 */
package com.miretro.edgecontroller.smoip.model;

/**
 * One source from /system/sources.
 */
public class Source {
    private String id;
    private String name;
    private boolean uiSelectable;
    private boolean nameable;
    /**
     * Boxed, so a missing order comes back as null and not 0.
     */
    private Integer preferredOrder;
    /**
     * A nested object parsed into a TrimTypeSpec, or null when the source has none.
     */
    private TrimTypeSpec trim;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isUiSelectable() { return uiSelectable; }

    public void setUiSelectable(boolean uiSelectable) { this.uiSelectable = uiSelectable; }

    public boolean isNameable() { return nameable; }

    public void setNameable(boolean nameable) { this.nameable = nameable; }

    public Integer getPreferredOrder() { return preferredOrder; }

    public void setPreferredOrder(Integer preferredOrder) { this.preferredOrder = preferredOrder; }

    public TrimTypeSpec getTrim() { return trim; }

    public void setTrim(TrimTypeSpec trim) { this.trim = trim; }
}
