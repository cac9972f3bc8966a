/*
 * Payload for "/system/network" whose data field takes the network object by its field name, since
 * it has no annotation.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemNetwork;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemNetworkResponse extends SMoIPMessage.Params
{
    private SystemNetwork data;

    public SystemNetwork getData() { return data; }

    public void setData(SystemNetwork data) { this.data = data; }
}
