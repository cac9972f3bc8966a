/*
 * Holds a source's id with its name, selectable flag and trim, each null until set, plus the
 * inherited update field for subscribing.
 */
package com.miretro.edgecontroller.smoip.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Params of /system/sources: subscribes, or changes the source with this id.
 */
public class SystemSourcesRequest extends UpdatableRequestParam {
    /**
     * On the wire this field is the JSON key id, so any JSON built or read by hand must use id,
     * not sourceId.
     */
    @SerializedName("id")
    private String sourceId;
    private String name;
    private Boolean uiSelectable;
    private Integer trim;

    public String getSourceId() { return sourceId; }

    public void setSourceId(String sourceId) { this.sourceId = sourceId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Boolean getUiSelectable() { return uiSelectable; }

    public void setUiSelectable(Boolean uiSelectable) { this.uiSelectable = uiSelectable; }

    public Integer getTrim() { return trim; }

    public void setTrim(Integer trim) { this.trim = trim; }
}
