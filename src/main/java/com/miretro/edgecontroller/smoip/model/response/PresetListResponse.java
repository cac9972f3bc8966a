/*
 * Payload for both "/zone/save_preset" and "/presets/list" messages, so the two paths share one
 * PresetData shape under data.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.PresetData;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class PresetListResponse extends SMoIPMessage.Params
{
    private PresetData data;

    public PresetData getData() { return data; }

    public void setData(PresetData data) { this.data = data; }
}
