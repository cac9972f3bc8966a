/*
 * Payload for "/system/power/spec" that holds a SystemPowerSpec in data, parsed by field name
 * without an annotation.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemPowerSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemPowerSpecResponse extends SMoIPMessage.Params
{
    private SystemPowerSpec data;

    public SystemPowerSpec getData() { return data; }

    public void setData(SystemPowerSpec data) { this.data = data; }
}
