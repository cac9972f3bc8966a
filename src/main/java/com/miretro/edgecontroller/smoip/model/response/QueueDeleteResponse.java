/*
 * Payload for "/queue/delete", where the JSON "data" object is bound to the field queueDelete
 * through its annotation rather than by name.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.QueueDelete;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class QueueDeleteResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    public QueueDelete queueDelete;
}
