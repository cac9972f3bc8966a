package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the timezone setting. values holds "auto" followed by fixed UTC offsets, some of them
 * fractional, such as UTC+05:45 and UTC-09:30.
 */
public class SystemInfoSpec {
    /**
     * "timezone": { "readonly": false, "type": "enum", "values": ["auto", "UTC-12:00", "UTC-11:00", "UTC-10:00", "UTC-09:30", "UTC-09:00", "UTC-08:00", "UTC-07:00", "UTC-06:00", "UTC-05:00", "UTC-04:30", "UTC-04:00", "UTC-03:30", "UTC-03:00", "UTC-02:00", "UTC-01:00", "UTC+00:00", "UTC+01:00", "UTC+02:00", "UTC+03:00", "UTC+03:30", "UTC+04:00", "UTC+04:30", "UTC+05:00", "UTC+05:30", "UTC+05:45", "UTC+06:00", "UTC+06:30", "UTC+07:00", "UTC+08:00", "UTC+08:45", "UTC+09:00", "UTC+09:30", "UTC+10:00", "UTC+10:30", "UTC+11:00", "UTC+12:00", "UTC+12:45", "UTC+13:00", "UTC+14:00"] }

     */
    @SerializedName("timezone")
    private EnumTypeSpec timezone;

    public EnumTypeSpec getTimezone() {
        return timezone;
    }

    public void setTimezone(EnumTypeSpec timezone) {
        this.timezone = timezone;
    }
}
