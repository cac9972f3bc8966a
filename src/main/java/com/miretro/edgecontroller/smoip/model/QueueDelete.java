/*
 * Gson model holding start, count and total for a queue deletion; each Integer stays null when its
 * key is absent.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class QueueDelete {
    @SerializedName("count")
    public Integer count;
    @SerializedName("start")
    public Integer start;
    @SerializedName("total")
    public Integer total;
}
