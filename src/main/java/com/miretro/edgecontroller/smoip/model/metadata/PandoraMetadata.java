/*
 * Extends Track with a station name and an integer rating, each read by Gson from its own JSON
 * key. A missing rating reads as zero and a missing station as null.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class PandoraMetadata extends Track
{
    @SerializedName("rating")
    private int rating;

    @SerializedName("station")
    private String station;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }
}
