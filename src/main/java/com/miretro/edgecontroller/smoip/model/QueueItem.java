/*
 * One queue entry with its id, its position and a Metadata object, which the registered
 * MetadataDeserializer builds when this is parsed with SMoIPClient's Gson.
 */
package com.miretro.edgecontroller.smoip.model;

import com.miretro.edgecontroller.smoip.model.metadata.Metadata;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class QueueItem {
    @SerializedName("id")
    public int id;
    @SerializedName("position")
    public int position;
    @SerializedName("metadata")
    public Metadata metadata;
}
