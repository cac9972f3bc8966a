/*
 * Gson model of queue item ids, with a total and an id_array_token; each field is null when its
 * key is missing.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class QueueInfo {
    @SerializedName("ids")
    public List<Integer> ids;
    @SerializedName("total")
    public Integer total;
    @SerializedName("id_array_token")
    public Integer idArrayToken;
}
