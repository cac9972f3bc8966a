/*
 * Payload for "/presets/spec", nested twice: the JSON "data" object becomes Presets, whose
 * "presets" key fills the field named preset.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.PresetSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class PresetsSpecResponse extends SMoIPMessage.Params
{
    public class Presets
    {
        /**
         * The JSON key is plural while the field is singular, so this annotation is what links
         * them.
         */
        @SerializedName("presets")
        public PresetSpec preset;
    }

    @SerializedName("data")
    private Presets data;

    public Presets getData() { return data; }

    public void setData(Presets data) { this.data = data; }
}
