/*
 * Gson model of queue items with start, count and total. Unlike QueueInfo, these are primitive
 * ints, so they read 0 when a key is missing.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class QueueList {
    @SerializedName("start")
    public int start;
    @SerializedName("count")
    public int count;
    @SerializedName("total")
    public int total;
    @SerializedName("items")
    public List<QueueItem> items;
}
