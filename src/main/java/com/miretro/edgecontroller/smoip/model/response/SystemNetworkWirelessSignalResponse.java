/*
 * Payload for "/system/network/wireless/signal", where the data field holds a Signal object
 * exposed through getData and setData.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.Signal;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemNetworkWirelessSignalResponse extends SMoIPMessage.Params
{
    private Signal data;

    public Signal getData() { return data; }

    public void setData(Signal data) { this.data = data; }
}
