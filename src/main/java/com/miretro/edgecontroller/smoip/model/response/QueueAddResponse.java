/*
 * Payload for "/queue/add" that holds only the string under the JSON "error" key, which stays null
 * when that key is absent.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class QueueAddResponse extends SMoIPMessage.Params
{
    @SerializedName("error")
    public String error;
}
