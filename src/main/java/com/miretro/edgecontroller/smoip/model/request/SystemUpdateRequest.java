/*
 * Carries one action string, plus the inherited update field for subscribing.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/update.
 */
public class SystemUpdateRequest extends UpdatableRequestParam {
    private String action;

    public String getAction() { return action; }

    public void setAction(String action) { this.action = action; }
}
