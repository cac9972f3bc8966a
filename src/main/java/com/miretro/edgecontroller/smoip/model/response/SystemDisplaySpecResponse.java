/*
 * Payload for "/system/display/spec" that, like the display payload, has only a getter, with data
 * filled from JSON.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemDisplaySpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemDisplaySpecResponse extends SMoIPMessage.Params
{
    private SystemDisplaySpec data;

    public SystemDisplaySpec getData() { return data; }
}
