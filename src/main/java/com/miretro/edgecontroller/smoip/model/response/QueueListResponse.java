/*
 * Payload for "/queue/list", where the "data" key fills the public queueList field, so the key and
 * the field name differ.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.QueueList;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class QueueListResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    public QueueList queueList;
}
