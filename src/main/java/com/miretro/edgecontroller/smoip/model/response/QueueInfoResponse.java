/*
 * Payload for "/queue/info" that exposes the JSON "data" object as a public QueueInfo field with
 * no accessors.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.QueueInfo;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class QueueInfoResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    public QueueInfo data;
}
