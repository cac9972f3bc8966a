/*
 * Payload for "/system/network/wireless" that wraps a SystemNetworkWireless object in data, while
 * a sibling class handles the nested signal path.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemNetworkWireless;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemNetworkWirelessResponse extends SMoIPMessage.Params
{
    private SystemNetworkWireless data;

    public SystemNetworkWireless getData() { return data; }

    public void setData(SystemNetworkWireless data) { this.data = data; }
}
