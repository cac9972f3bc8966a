/*
 * Gson model of update state with three flags. Boxed Booleans separate a missing key (null) from
 * false. Unboxing a null from any getter throws NullPointerException, so check for null first.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SystemUpdate {
    @SerializedName("updating")
    private Boolean updating;
    @SerializedName("update_available")
    private Boolean updateAvailable;
    @SerializedName("early_update")
    private Boolean earlyUpdate;

    public Boolean getUpdating() {
        return updating;
    }

    public void setUpdating(Boolean updating) {
        this.updating = updating;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public Boolean getEarlyUpdate() {
        return earlyUpdate;
    }

    public void setEarlyUpdate(Boolean earlyUpdate) {
        this.earlyUpdate = earlyUpdate;
    }


}
