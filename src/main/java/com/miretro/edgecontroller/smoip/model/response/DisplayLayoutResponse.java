/*
 * Payload that the message deserializer picks for the "/metadata/display_layout" path, with the
 * JSON "data" object parsed into a DisplayLayout.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.DisplayLayout;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class DisplayLayoutResponse extends SMoIPMessage.Params
{
    private DisplayLayout data;

    public DisplayLayout getData() { return data; }

    public void setData(DisplayLayout data) { this.data = data; }
}
