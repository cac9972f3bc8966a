/*
 * Payload for "/system/sources/USB_AUDIO" that wraps a USB_AUDIO object in data, with a getter and
 * a setter.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.USB_AUDIO;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class USB_AUDIOPropertiesResponse extends SMoIPMessage.Params
{
    private USB_AUDIO data;

    public USB_AUDIO getData() { return data; }

    public void setData(USB_AUDIO data) { this.data = data; }
}
