package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params with "update": 1 subscribes to the path, 0 cancels, null asks once.
 */
public class UpdatableRequestParam extends RequestParam {
    private Integer update;

    public Integer getUpdate() { return update; }

    public void setUpdate(Integer update) { this.update = update; }
}
