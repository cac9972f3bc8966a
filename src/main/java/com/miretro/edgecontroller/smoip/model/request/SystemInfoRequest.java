/*
 * Params of /system/info. Name and timezone are both optional, and a null one is left out, so a
 * request can set just one of them.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/info.
 */
public class SystemInfoRequest extends UpdatableRequestParam {
    private String name;
    private String timezone;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTimezone() { return timezone; }

    public void setTimezone(String timezone) { this.timezone = timezone; }
}
